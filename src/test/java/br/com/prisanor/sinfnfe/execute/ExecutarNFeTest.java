package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfeapi.model.Parametro;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** O início do programa, como App o chama. */
class ExecutarNFeTest {

	@AfterAll
	static void fecharJanela() {
		ExecutarNFe.getTela().dispose();
	}

	@Test
	void carregaEmpresaEFilaDaMaquinaEGravaRetorno(@TempDir Path pasta) throws Exception {
		AmbienteTeste.enfileirar(1);
		AmbienteTeste.enfileirar(2);
		ExecutarNFe exec = AmbienteTeste.executarPrograma(3, "", pasta);

		assertEquals(0, AmbienteTeste.contar("select count(*) from NFECOMUNICACAO where ID_MAQUINA = 'MAQTESTE'"));
		assertEquals("SP", exec.getEmpresa().getUf());
		assertEquals("SP", Parametro.getUf());
		List<NotaFiscal> notas = exec.getNotasFiscais();
		assertEquals(2, notas.size());
		assertEquals("000000001", notas.get(0).getNumeroNF());
		assertTrue(Files.exists(pasta.resolve("retorno.txt")));
	}
}
