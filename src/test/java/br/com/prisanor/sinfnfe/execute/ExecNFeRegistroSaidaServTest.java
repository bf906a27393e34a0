/*
 * Tests processes 14 and 15, which register the exit of the authorized NF-e 1 and cancel that
 * register at the local SEFAZ. Each test inserts an NFEREGISTROSAIDA row, queues sale 1 and passes
 * the row id, or "id#reason" for a cancel. It then reads the status, protocol and reason back from
 * that row, or from retorno.txt when the service cannot be reached.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfeapi.model.Parametro;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sefaz.ServidorSefaz;

/** Processos 14 e 15: registro de saída da NF-e 1 autorizada e o seu cancelamento, contra a SEFAZ local. */
class ExecNFeRegistroSaidaServTest {

	private static ServidorSefaz sefaz;
	private static String chave;

	@BeforeAll
	static void autorizarNota(@TempDir Path pasta) throws Exception {
		AmbienteTeste.configurarCertificadoA1();
		sefaz = AmbienteTeste.iniciarSefaz();
		chave = AmbienteTeste.autorizar(1, pasta);
	}

	@AfterAll
	static void parar() {
		sefaz.parar();
		ExecutarNFe.getTela().dispose();
	}

	@Test
	void registraECancelaASaida(@TempDir Path pasta) throws Exception {
		// Row 60 uses the authorized key; both the register and the cancel must end with status
		// 102.
		AmbienteTeste.executar("insert into NFEREGISTROSAIDA (ID, AMBIENTE, CHAVE, DATA, HORA, PLACAVEICULO, UFVEICULO) values (60, 2, '"
				+ chave + "', '2024-01-16', '08:30:00', 'ABC1234', 'SP')");
		AmbienteTeste.enfileirar(1);

		AmbienteTeste.executarPrograma(14, "60", pasta);

		assertEquals("102", AmbienteTeste.valor("select STATUS from NFEREGISTROSAIDA where ID = 60"), AmbienteTeste.textoDaTela());
		String protocolo = AmbienteTeste.valor("select PROTOCOLO from NFEREGISTROSAIDA where ID = 60");
		assertNotNull(protocolo);

		AmbienteTeste.enfileirar(1);
		// The text after '#' is the cancel reason. A successful cancel stores it and replaces the
		// register's protocol.
		AmbienteTeste.executarPrograma(15, "60#Saida registrada por engano", pasta);

		assertEquals("102", AmbienteTeste.valor("select STATUS from NFEREGISTROSAIDA where ID = 60"), AmbienteTeste.textoDaTela());
		assertEquals("Saida registrada por engano", AmbienteTeste.valor("select MOTIVOCANC from NFEREGISTROSAIDA where ID = 60"));
		assertNotEquals(protocolo, AmbienteTeste.valor("select PROTOCOLO from NFEREGISTROSAIDA where ID = 60"));
	}

	@Test
	void rejeicaoSemProtocoloEJustificativaComApostrofoFicamNoBanco(@TempDir Path pasta) throws Exception {
		// Changes the check digit (9 becomes 0, any other digit the next one, e.g. '4' to '5'), so
		// the key is invalid. The server answers 236 and no protocol is saved.
		String chaveComDigitoErrado = chave.substring(0, 43) + (chave.charAt(43) == '9' ? '0' : (char) (chave.charAt(43) + 1));
		AmbienteTeste.executar("insert into NFEREGISTROSAIDA (ID, AMBIENTE, CHAVE, DATA, HORA, PLACAVEICULO, UFVEICULO) values (61, 2, '"
				+ chaveComDigitoErrado + "', '2024-01-16', '08:30:00', 'ABC1234', 'SP')");
		AmbienteTeste.enfileirar(1);

		AmbienteTeste.executarPrograma(14, "61", pasta);

		assertEquals("236", AmbienteTeste.valor("select STATUS from NFEREGISTROSAIDA where ID = 61"), AmbienteTeste.textoDaTela());
		assertNull(AmbienteTeste.valor("select PROTOCOLO from NFEREGISTROSAIDA where ID = 61"));

		// Status is cleared and a protocol is set by hand so the cancel is tried. The rejected
		// cancel must keep status 236 and that protocol, and save the reason with its apostrophe
		// intact.
		AmbienteTeste.executar("update NFEREGISTROSAIDA set STATUS = null, PROTOCOLO = '135240000000001' where ID = 61");
		AmbienteTeste.enfileirar(1);
		AmbienteTeste.executarPrograma(15, "61#Saida d'agua registrada por engano", pasta);

		assertEquals("236", AmbienteTeste.valor("select STATUS from NFEREGISTROSAIDA where ID = 61"), AmbienteTeste.textoDaTela());
		assertEquals("Saida d'agua registrada por engano", AmbienteTeste.valor("select MOTIVOCANC from NFEREGISTROSAIDA where ID = 61"));
		assertEquals("135240000000001", AmbienteTeste.valor("select PROTOCOLO from NFEREGISTROSAIDA where ID = 61"));
	}

	@Test
	void falhaDeComunicacaoNoRegistroENoCancelamentoVaiParaOArquivoDeRetorno(@TempDir Path pasta) throws Exception {
		AmbienteTeste.executar("insert into NFEREGISTROSAIDA (ID, AMBIENTE, CHAVE, DATA, HORA, PLACAVEICULO, UFVEICULO, PROTOCOLO) values (62, 2, '"
				+ chave + "', '2024-01-16', '08:30:00', 'ABC1234', 'SP', '135240000000001')");
		// Both RegistroSaida services point at port 1, where nothing answers, with the service
		// name appended by ||.
		AmbienteTeste.executar("update WEBSERVICENFE set URL = 'http://localhost:1/ws/' || SERVICO where SERVICO like '%RegistroSaida'");
		try {
			for (String parametro : new String[] { "62", "62#Saida registrada por engano" }) {
				// Lines of retorno.txt are searched only from the index equal to the error count
				// taken before this run, so a message from the earlier run does not satisfy the
				// check.
				int erros = Parametro.getErros().size();
				AmbienteTeste.enfileirar(1);
				AmbienteTeste.executarPrograma(parametro.contains("#") ? 15 : 14, parametro, pasta);

				List<String> retorno = Files.readAllLines(pasta.resolve("retorno.txt"));
				assertTrue(retorno.subList(erros, retorno.size()).stream().anyMatch(l -> l.startsWith("Falha na comunicação")),
						AmbienteTeste.textoDaTela());
			}
		} finally {
			// Points every web service back at the local server, even if an assertion fails.
			AmbienteTeste.apontarWebservices("http://localhost:" + sefaz.getPorta());
		}
	}
}
