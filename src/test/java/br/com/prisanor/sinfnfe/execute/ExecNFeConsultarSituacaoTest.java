package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

		String outra = chave.substring(0, 33) + "9" + chave.substring(34, 43);
		AmbienteTeste.executarPrograma(4, outra + NfeFunc.getDigVerificadorNFeID(outra), pasta);
		tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Status: 217"), tela);
	}

	@Test
	void processo5AtualizaReciboECartaDeCorrecaoDaFaixa(@TempDir Path pasta, @TempDir Path pastaCCe) throws Exception {
		AmbienteTeste.executar("insert into NFECCE (ID, AMBIENTE, CNPJ, CHAVENFE, TEXTO, DATA, HORAEVENTO, NEMPRESASAIDA, REFSAIDA,"
				+ " DATASAIDA, NSEQVENDAS) values (80, 2, '12345678000195', '" + chave + "', 'Endereco de entrega: Rua XV, 10',"
				+ " '2024-01-16', '10:00:00', '1', 'A', '2024-01-15', 1)");
		AmbienteTeste.enfileirar(1);
		AmbienteTeste.executarPrograma(7, "80", pastaCCe);
		AmbienteTeste.executar("delete from NFECCE");
		AmbienteTeste.executar("delete from VENDASNFERECIBO where NSEQVENDAS = 1");
		AmbienteTeste.enfileirar(1);

		AmbienteTeste.executarPrograma(5, "000000001000000004", pasta);

		String tela = AmbienteTeste.textoDaTela();
		assertEquals(protocolo, AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 1 and STATUS = '100'"), tela);
		assertTrue(tela.contains("Notas Fiscais eletrônicas não encontradas") && tela.contains("Número: 000000004"), tela);
		assertEquals("135", AmbienteTeste.valor("select STATUS from NFECCE where CHAVENFE = '" + chave + "'"));
		String cce = Files.readString(Path.of(Parametro.getPastaNFeXMLDistribuicao() + "cceNFe_" + chave + ".xml"));
		assertTrue(cce.startsWith("<procEventoNFe") && cce.contains("<xCorrecao>Endereco de entrega: Rua XV, 10</xCorrecao>"), cce);
	}
}
