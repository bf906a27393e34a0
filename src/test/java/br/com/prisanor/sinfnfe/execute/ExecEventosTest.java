/*
 * Runs the event processes on sale 1's note, which @BeforeAll authorizes once and whose key and
 * protocol the tests share. Each test inserts a request row with a fixed id and queues a sale
 * where the process needs it. It then runs the process with the id as parameter and reads the
 * status the run wrote back. @Order runs both correction letters before the cancellation, since
 * all of them act on the same note, and the EPEC of sale 2 runs last.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import sefaz.ServidorSefaz;

/** Processos 6 a 9: carta de correção, cancelamento, inutilização e EPEC, contra a SEFAZ local, sobre a NF-e 1 autorizada. */
@TestMethodOrder(OrderAnnotation.class)
class ExecEventosTest {

	private static ServidorSefaz sefaz;
	private static String chave;
	/**
	 * The authorization protocol, which the cancellation request has to quote.
	 */
	private static String protocolo;

	@BeforeAll
	static void autorizarNota(@TempDir Path pasta) throws Exception {
		AmbienteTeste.configurarCertificadoA1();
		sefaz = AmbienteTeste.iniciarSefaz();
		chave = AmbienteTeste.autorizar(1, pasta);
		// Read from the status 100 receipt written when sale 1 was authorized.
		protocolo = AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 1 and STATUS = '100'");
	}

	@AfterAll
	static void parar() {
		sefaz.parar();
		ExecutarNFe.getTela().dispose();
	}

	@Test
	@Order(1)
	void cartaDeCorrecaoRegistrada(@TempDir Path pasta) throws Exception {
		// Request 70 corrects sale 1's note, and the run finds it by the id passed as parameter.
		AmbienteTeste.executar("insert into NFECCE (ID, AMBIENTE, CNPJ, CHAVENFE, TEXTO, DATA, HORAEVENTO, NEMPRESASAIDA, REFSAIDA, DATASAIDA,"
				+ " NSEQVENDAS) values (70, 2, '12345678000195', '" + chave + "', 'Endereco de entrega: Rua XV, 10', '2024-01-16',"
				+ " '10:00:00', '1', 'A', '2024-01-15', 1)");
		// Sale 1 goes back on MAQTESTE's queue before the event is sent.
		AmbienteTeste.enfileirar(1);

		AmbienteTeste.executarPrograma(7, "70", pasta);

		assertEquals("135", AmbienteTeste.valor("select STATUS from NFECCE where ID = 70"), AmbienteTeste.textoDaTela());
		assertNotNull(AmbienteTeste.valor("select DATA_HORA_REGISTRO from NFECCE where ID = 70"));
	}

	@Test
	@Order(1)
	void cartaDeCorrecaoDeNotaDaSvcRsVaiParaASefazDaUf(@TempDir Path pasta) throws Exception {
		AmbienteTeste.executar("insert into NFECCE (ID, AMBIENTE, CNPJ, CHAVENFE, TEXTO, DATA, HORAEVENTO, NEMPRESASAIDA, REFSAIDA, DATASAIDA,"
				+ " NSEQVENDAS) values (74, 2, '12345678000195', '" + chave + "', 'Volumes: duas caixas', '2024-01-16',"
				+ " '10:30:00', '1', 'A', '2024-01-15', 1)");
		// Contingency type 7 on the sale is the case the test name describes; finally sets it back
		// to 1 even if the run throws, so later tests see type 1.
		AmbienteTeste.executar("update VENDAS set TP_CONTINGENCIA = 7 where NEMPRESA = '1' and NSEQVENDAS = 1");
		AmbienteTeste.enfileirar(1);
		try {
			AmbienteTeste.executarPrograma(7, "74", pasta);
		} finally {
			AmbienteTeste.executar("update VENDAS set TP_CONTINGENCIA = 1 where NEMPRESA = '1' and NSEQVENDAS = 1");
		}

		assertEquals("135", AmbienteTeste.valor("select STATUS from NFECCE where ID = 74"), AmbienteTeste.textoDaTela());
	}

	@Test
	@Order(2)
	void cancelamentoDaNotaAutorizada(@TempDir Path pasta) throws Exception {
		// The cancellation quotes the protocol read in @BeforeAll, and JUSTIFICATIVA is free text.
		AmbienteTeste.executar("insert into NFECANCELAMENTO (ID, AMBIENTE, CNPJ, CHAVENFE, JUSTIFICATIVA, PROTOCOLO, DATA, HORAEVENTO)"
				+ " values (71, 2, '12345678000195', '" + chave + "', 'Cliente desistiu da compra', '" + protocolo + "',"
				+ " '2024-01-16', '11:00:00')");
		AmbienteTeste.enfileirar(1);

		AmbienteTeste.executarPrograma(6, "71", pasta);

		assertEquals("135", AmbienteTeste.valor("select STATUS from NFECANCELAMENTO where ID = 71"), AmbienteTeste.textoDaTela());
		// A registered cancellation leaves NFSAIDAS at situation 4 and exactly one receipt flagged
		// CANCELADO with status 135.
		assertEquals("4", AmbienteTeste.valor("select SITUACAONOTA from NFSAIDAS where NSEQVENDAS = 1"));
		assertEquals(1, AmbienteTeste.contar("select count(*) from VENDASNFERECIBO where NSEQVENDAS = 1 and CANCELADO = 'T' and STATUS = '135'"));

		// Process 4 queries the key at the SEFAZ, which must now answer with status 101.
		AmbienteTeste.executarPrograma(4, chave, pasta);
		assertTrue(AmbienteTeste.textoDaTela().contains("Status: 101"), AmbienteTeste.textoDaTela());
	}

	@Test
	@Order(3)
	void inutilizacaoDeFaixaLivreERecusaDeFaixaUsada(@TempDir Path pasta) throws Exception {
		// Number 50 is a sale with no authorized note, so a range starting there is free, whereas
		// number 1 belongs to the note authorized in @BeforeAll.
		AmbienteTeste.executar("insert into NFSAIDAS (NEMPRESA, REFERENCIA, DATA, NSEQVENDAS, NF, SERIE, NSEQESPECIES)"
				+ " values ('1', 'A', '2024-01-15', 50, '000000050', '1', 1)");
		AmbienteTeste.executar("insert into VENDAS (NEMPRESA, REFERENCIA, DATA, NSEQVENDAS, AMBIENTE) values ('1', 'A', '2024-01-15', 50, 2)");
		AmbienteTeste.enfileirar(50);
		for (int id = 72; id <= 73; id++) {
			// For example, id 72 gets the range 50 to 60 and id 73 the range 1 to 1.
			String faixa = id == 72 ? "'50', '60'" : "'1', '1'";
			AmbienteTeste.executar("insert into NFEINUTILIZACAO (ID, NEMPRESA, AMBIENTE, UF, ANO, CNPJ, MODELO, SERIE, NF_INICIAL, NF_FINAL,"
					+ " JUSTIFICATIVA, DATA) values (" + id + ", '1', 2, 35, '2024', '12345678000195', '55', '1', " + faixa + ","
					+ " 'Numeracao pulada por falha do sistema', '2024-01-16')");
		}

		// The parameter holds the request id and the justification, separated by '#'.
		AmbienteTeste.executarPrograma(8, "72#Numeracao pulada por falha do sistema", pasta);
		assertEquals("102", AmbienteTeste.valor("select STATUS_RESPOSTA from NFEINUTILIZACAO where ID = 72 and ACEITO = 'T'"),
				AmbienteTeste.textoDaTela());
		// The accepted range covers number 50, and after the run the queue no longer has an entry
		// for sale 50.
		assertEquals(0, AmbienteTeste.contar("select count(*) from NFECOMUNICACAO where NSEQVENDAS = 50"));

		AmbienteTeste.executarPrograma(8, "73#Numeracao pulada por falha do sistema", pasta);
		// The range 1 to 1 includes the authorized note, so the request comes back with 241 and
		// ACEITO F.
		assertEquals("241", AmbienteTeste.valor("select STATUS_RESPOSTA from NFEINUTILIZACAO where ID = 73 and ACEITO = 'F'"),
				AmbienteTeste.textoDaTela());
	}

	@Test
	@Order(4)
	void epecDaNotaDaFila(@TempDir Path pasta) throws Exception {
		// Sale 2 is not sent anywhere else in this class; process 9 takes it from the queue.
		AmbienteTeste.enfileirar(2);

		AmbienteTeste.executarPrograma(9, "", pasta);

		String registro = AmbienteTeste.valor("select NUM_REGISTRO from VENDASDPECRECIBO where NSEQVENDAS = 2 and STATUS = '136'"
				+ " and CONFIRMADO = 'T'");
		assertNotNull(registro, AmbienteTeste.textoDaTela());
		// In the 44-digit access key the 35th character is the emission type, so this checks that
		// the key stored for sale 2 carries type 4.
		assertEquals("4", AmbienteTeste.valor("select substring(CHAVE_NFE from 35 for 1) from NFSAIDAS where NSEQVENDAS = 2"));
	}
}
