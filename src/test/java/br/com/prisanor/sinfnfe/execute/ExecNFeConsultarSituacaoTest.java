/*
 * Tests processes 4 and 5, which read a note's situation from the local SEFAZ by key and by a
 * range of numbers. autorizarNota authorizes sale 1 once and keeps its key and protocol in static
 * fields that the tests read. Each process 5 test first sends an event for a note (a correction
 * letter with process 7, or a cancellation with process 6) and then deletes the stored results.
 * Process 5 must then rebuild those results from the server's answers.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.util.NfeFunc;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sefaz.ServidorSefaz;

/** Processos 4 e 5: situação da NF-e na SEFAZ local, pela chave e por faixa de números. */
class ExecNFeConsultarSituacaoTest {

	private static ServidorSefaz sefaz;
	private static String chave;
	private static String protocolo;

	@BeforeAll
	static void autorizarNota(@TempDir Path pasta) throws Exception {
		AmbienteTeste.configurarCertificadoA1();
		sefaz = AmbienteTeste.iniciarSefaz();
		chave = AmbienteTeste.autorizar(1, pasta);
		protocolo = AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 1 and STATUS = '100'");
	}

	@AfterAll
	static void parar() {
		sefaz.parar();
		ExecutarNFe.getTela().dispose();
	}

	@Test
	void processo4ConsultaPelaChave(@TempDir Path pasta) throws Exception {
		AmbienteTeste.executarPrograma(4, chave, pasta);
		String tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Status: 100") && tela.contains("Autorizado o uso da NF-e"), tela);

		// Replaces the last digit of the note number (index 33) with 9 and recomputes the check
		// digit. This gives a well-formed key for a note the server does not know, which the
		// server answers with 217.
		String outra = chave.substring(0, 33) + "9" + chave.substring(34, 43);
		AmbienteTeste.executarPrograma(4, outra + NfeFunc.getDigVerificadorNFeID(outra), pasta);
		tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Status: 217"), tela);
	}

	@Test
	void processo5AtualizaReciboECartaDeCorrecaoDaFaixa(@TempDir Path pasta, @TempDir Path pastaCCe) throws Exception {
		// Correction letter 80 for the authorized key is sent with process 7 and then deleted
		// together with sale 1's receipt rows. Only process 5 can bring them back: the original
		// protocol, and the letter with status 135.
		AmbienteTeste.executar("insert into NFECCE (ID, AMBIENTE, CNPJ, CHAVENFE, TEXTO, DATA, HORAEVENTO, NEMPRESASAIDA, REFSAIDA,"
				+ " DATASAIDA, NSEQVENDAS) values (80, 2, '12345678000195', '" + chave + "', 'Endereco de entrega: Rua XV, 10',"
				+ " '2024-01-16', '10:00:00', '1', 'A', '2024-01-15', 1)");
		AmbienteTeste.enfileirar(1);
		AmbienteTeste.executarPrograma(7, "80", pastaCCe);
		AmbienteTeste.executar("delete from NFECCE");
		AmbienteTeste.executar("delete from VENDASNFERECIBO where NSEQVENDAS = 1");
		AmbienteTeste.enfileirar(1);

		// The parameter is two 9-digit numbers, 000000001 to 000000004; number 4 must be listed on
		// screen as not found.
		AmbienteTeste.executarPrograma(5, "000000001000000004", pasta);

		String tela = AmbienteTeste.textoDaTela();
		assertEquals(protocolo, AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 1 and STATUS = '100'"), tela);
		assertTrue(tela.contains("Notas Fiscais eletrônicas não encontradas") && tela.contains("Número: 000000004"), tela);
		assertEquals("135", AmbienteTeste.valor("select STATUS from NFECCE where CHAVENFE = '" + chave + "'"));
		// The correction letter's distribution file is named "cceNFe_" plus the key.
		String cce = Files.readString(Path.of(Parametro.getPastaNFeXMLDistribuicao() + "cceNFe_" + chave + ".xml"));
		assertTrue(cce.startsWith("<procEventoNFe") && cce.contains("<xCorrecao>Endereco de entrega: Rua XV, 10</xCorrecao>"), cce);
	}

	@Test
	void processo5GravaANotaCanceladaSemRetornoGuardado(@TempDir Path pasta) throws Exception {
		// Sale 2 is authorized and then cancelled with process 6 (id 81), and its return rows are
		// deleted. Process 5 over the range 2 to 2 must write back a confirmed return with status
		// 101 marked as cancelled.
		String chave2 = AmbienteTeste.autorizar(2, pasta);
		AmbienteTeste.executar("insert into NFECANCELAMENTO (ID, AMBIENTE, CNPJ, CHAVENFE, JUSTIFICATIVA, PROTOCOLO, DATA, HORAEVENTO)"
				+ " values (81, 2, '12345678000195', '" + chave2 + "', 'Cliente desistiu da compra', '"
				+ AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 2") + "', '2024-01-16', '11:00:00')");
		AmbienteTeste.enfileirar(2);
		AmbienteTeste.executarPrograma(6, "81", pasta);
		AmbienteTeste.executar("delete from VENDASNFERECIBO where NSEQVENDAS = 2");
		AmbienteTeste.executar("delete from VENDASNFE where NSEQVENDAS = 2");
		AmbienteTeste.enfileirar(2);

		AmbienteTeste.executarPrograma(5, "000000002000000002", pasta);

		String idRetorno = AmbienteTeste.valor("select ID_VENDASNFE from VENDASNFERECIBO where NSEQVENDAS = 2 and STATUS = '101' and CANCELADO = 'T'");
		assertNotNull(idRetorno, AmbienteTeste.textoDaTela());
		assertEquals("T", AmbienteTeste.valor("select CONFIRMADO from VENDASNFE where NSEQVENDAS = 2 and ID = " + idRetorno));
	}
}
