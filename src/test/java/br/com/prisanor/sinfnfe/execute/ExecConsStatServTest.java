/*
 * Runs process 1 twice: once against the local SEFAZ and once against a port where nothing
 * listens. Each run checks the status text written to the window and company 1's EPEC flag in
 * CONFIGNFE, which both runs leave at F; the successful run must also write retorno.txt.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfeapi.model.Parametro;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sefaz.ServidorSefaz;

/** Processo 1: status do serviço da SEFAZ. */
class ExecConsStatServTest {

	@AfterAll
	static void fecharJanela() {
		// The window is shared by every run in this JVM, and disposing it after the class closes
		// it.
		ExecutarNFe.getTela().dispose();
	}

	private static String epecHabilitado() throws Exception {
		// Gives T if any CONFIGNFE row of company 1 has the flag set, and F if none does.
		return AmbienteTeste.contar("select count(*) from CONFIGNFE where NEMPRESA = '1' and EPEC_HABILITADO = 'T'") > 0 ? "T" : "F";
	}

	@Test
	void servicoEmOperacao(@TempDir Path pasta) throws Exception {
		try (ServidorSefaz sefaz = ServidorSefaz.iniciar(0)) {
			AmbienteTeste.apontarWebservices("http://localhost:" + sefaz.getPorta());
			// Setting the flag to T first means the later F check shows the run itself cleared it.
			AmbienteTeste.executar("update CONFIGNFE set EPEC_HABILITADO = 'T' where NEMPRESA = '1'");

			AmbienteTeste.executarPrograma(1, "", pasta);

			String tela = AmbienteTeste.textoDaTela();
			assertTrue(tela.contains("Status: 107"), tela);
			assertTrue(tela.contains("Servico em Operacao"), tela);
			assertEquals("F", epecHabilitado());
			assertTrue(Files.exists(pasta.resolve("retorno.txt")));
		}
	}

	@Test
	void semServidorNaoHaResposta(@TempDir Path pasta) throws Exception {
		// Binding port 0 picks a free port, and closing the socket right away leaves it with no
		// listener, so the connection is refused.
		int portaLivre;
		try (ServerSocket s = new ServerSocket(0)) {
			portaLivre = s.getLocalPort();
		}
		AmbienteTeste.apontarWebservices("http://localhost:" + portaLivre);

		ExecutarNFe exec = AmbienteTeste.executarPrograma(1, "", pasta);

		String tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Erro ao obter a mensagem de retorno"), tela);
		assertTrue(tela.contains("Falha na comunicação com o servidor"), tela);
		assertFalse(tela.contains("Status:"), tela);
		assertTrue(Parametro.getErros().stream().anyMatch(e -> e.startsWith("Falha na comunicação")));
		// A direct call to verificarServico on the same executor also reports the service as
		// unavailable.
		assertFalse(new ExecConsStatServ(exec).verificarServico(false));
		assertEquals("F", epecHabilitado());
	}
}
