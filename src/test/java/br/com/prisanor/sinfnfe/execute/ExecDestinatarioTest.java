/*
 * Runs the recipient side end to end. Company 1 finds company 2's NF-e by NSU, manifests it and
 * downloads it, company 3 imports company 1's notes, and process 10 queries the register. The
 * static sefaz and chave are set once in @BeforeAll and read by the tests. @Order matters because
 * each step reads rows written earlier: processes 13 and 12 both need the NFE_MANIFESTACAO_DEST
 * row that the import creates.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoDocFiscal;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import sefaz.ServidorSefaz;

/**
 * Processos 10 a 13, a empresa 1 como destinatária: a empresa 2 (src/test/resources/empresa2.sql) emite uma NF-e para
 * ela na SEFAZ local; a empresa 1 a encontra por NSU, manifesta ciência e baixa o XML; a empresa 3, contadora da
 * empresa 1 (autXML), recebe as NF-e da empresa 1 inteiras (procNFe) pelo processo 11; e a consulta cadastro, por último
 * (a janela guarda a contagem de erros, e o processo 2 não envia notas depois de um erro).
 */
@TestMethodOrder(OrderAnnotation.class)
class ExecDestinatarioTest {

	/**
	 * One local SEFAZ serves the whole class; it holds the documents issued here and, from the
	 * sixth test on, the batch size set there.
	 */
	private static ServidorSefaz sefaz;
	private static String chave;

	@BeforeAll
	static void notaEmitidaParaAEmpresa(@TempDir Path pasta) throws Exception {
		// Must come first so WEBSERVICENFE points at this server before any process runs.
		sefaz = AmbienteTeste.iniciarSefaz();
		AmbienteTeste.carregar("empresa2.sql");
		// Company 2 gets its own certificate file named after its CNPJ; company 1's is configured
		// too, since later runs sign as company 1.
		AmbienteTeste.configurarCertificadoA1("2", "98765432000198");
		AmbienteTeste.configurarCertificadoA1();
		// Process 2 for company 2 authorizes the note whose key the tests follow; if the key is
		// null, the class fails here with the window text as the message.
		AmbienteTeste.executarPrograma("2", 2, "", pasta);
		chave = AmbienteTeste.valor("select CHAVE_NFE from VENDASNFERECIBO where NEMPRESA = '2' and STATUS = '100'");
		assertNotNull(chave, AmbienteTeste.textoDaTela());
		// Row 90 requests documents addressed to company 1's CNPJ, starting at NSU 0; the import
		// test passes it as its parameter.
		AmbienteTeste.executar("insert into NFE_CONSULTA_DESTINATARIO (ID, CNPJEMPRESA, AMBIENTE, CONSULTANSU) values (90, '12345678000195', 2, 0)");
	}

	@AfterAll
	static void parar() {
		sefaz.parar();
		ExecutarNFe.getTela().dispose();
	}

	/**
	 * Null until process 11 has imported the note for company 1.
	 */
	private static String idManifestacao() throws Exception {
		return AmbienteTeste.valor("select ID from NFE_MANIFESTACAO_DEST where NEMPRESA = '1' and CHAVE = '" + chave + "'");
	}

	@Test
	@Order(1)
	void processo11SemDocumentoNovoMostraAResposta(@TempDir Path pasta) throws Exception {
		// Row 91 targets company 2's own CNPJ with a null NSU, and the run reports NSU 0 with no
		// document found.
		AmbienteTeste.executar("insert into NFE_CONSULTA_DESTINATARIO (ID, CNPJEMPRESA, AMBIENTE, CONSULTANSU) values (91, '98765432000198', 2, null)");

		AmbienteTeste.executarPrograma("2", 11, "91", pasta);

		String tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("(NSU 0)") && tela.contains("Status: 137") && tela.contains("Nenhum documento localizado"), tela);
	}

	@Test
	@Order(2)
	void processo11ImportaANotaEmitidaParaAEmpresa(@TempDir Path pasta) throws Exception {
		AmbienteTeste.executarPrograma(11, "90", pasta);

		assertNotNull(idManifestacao(), AmbienteTeste.textoDaTela());
		// The imported note has number 000000010 and situation 0, and ULTIMONSU moving from 0 to 1
		// shows that the single document was taken.
		assertEquals("000000010", AmbienteTeste.valor("select NUMERONFE from NFE_MANIFESTACAO_DEST where CHAVE = '" + chave + "'"));
		assertEquals("0", AmbienteTeste.valor("select SITUACAOMANIFESTACAO from NFE_MANIFESTACAO_DEST where CHAVE = '" + chave + "'"));
		assertEquals("1", AmbienteTeste.valor("select ULTIMONSU from NFE_CONSULTA_DESTINATARIO where ID = 90"));
	}

	@Test
	@Order(3)
	void processo13ManifestaCiencia(@TempDir Path pasta) throws Exception {
		String id = idManifestacao();

		// The parameter holds the manifestation id, then 2, then *, separated by '#'.
		AmbienteTeste.executarPrograma(13, id + "#2#*", pasta);

		assertEquals("2", AmbienteTeste.valor("select SITUACAOMANIFESTACAO from NFE_MANIFESTACAO_DEST where ID = " + id),
				AmbienteTeste.textoDaTela());
		assertNotNull(AmbienteTeste.valor("select NPROT from NFE_MANIFESTACAO_DEST_RECIBO where ID_MANIFESTACAO_DEST = " + id
				+ " and STATUS = '135' and TIPOEVENTO = '210210'"));
	}

	@Test
	@Order(4)
	void processo12BaixaOXmlNaPastaDada(@TempDir Path pasta) throws Exception {
		AmbienteTeste.executarPrograma(12, idManifestacao(), pasta);

		// The file is named from the key plus the _v2.00-procNFe.xml suffix and is written to the
		// folder given to the run.
		String xml = Files.readString(pasta.resolve(chave + "_v2.00-procNFe.xml"));
		assertTrue(xml.startsWith("<nfeProc") && xml.contains("Id=\"NFe" + chave + "\"") && xml.contains("<nProt>"), xml);
	}

	@Test
	@Order(5)
	void processo11DaContadoraImportaAsNFeDaEmpresa1PeloProcNFe(@TempDir Path pasta) throws Exception {
		// Authorizes sales 1 and 2 of company 1, so the accountant, company 3, has two notes to
		// receive.
		AmbienteTeste.autorizar(1, pasta);
		AmbienteTeste.autorizar(2, pasta);

		// Company 3 runs process 11 with parameter 1, and each imported note is matched to its
		// NFSAIDAS row by key.
		AmbienteTeste.executarPrograma("3", 11, "1", pasta);

		String linha = "select M.NUMERONFE || '|' || M.SERIE || '|' || M.CNPJEMITENTE || '|' || M.RAZAOEMITENTE || '|' || M.DATAEMISSAO"
				+ " || '|' || M.VALORTOTAL || '|' || M.SITUACAOMANIFESTACAO from NFE_MANIFESTACAO_DEST M inner join NFSAIDAS N"
				+ " on N.CHAVE_NFE = M.CHAVE where M.NEMPRESA = '3' and N.NEMPRESA = '1' and N.NSEQVENDAS = ";
		// Each expected line joins number, series, issuer CNPJ, name, date, total and situation
		// with '|'; for example, sale 1 gives 000000001 with total 100.0000 and situation 0.
		assertEquals("000000001|001|12345678000195|EMPRESA EXEMPLO LTDA|2024-01-15|100.0000|0", AmbienteTeste.valor(linha + 1),
				AmbienteTeste.textoDaTela());
		assertEquals("000000002|001|12345678000195|EMPRESA EXEMPLO LTDA|2024-01-15|250.0000|0", AmbienteTeste.valor(linha + 2));
	}

	@Test
	@Order(6)
	void processo11DaContadoraEmLotesImportaANotaSemCobranca(@TempDir Path pasta) throws Exception {
		// Sends an inbound note of company 1 from machine ENTRADA01 before the import runs.
		AmbienteTeste.executarPrograma("1", "ENTRADA01", EnumTipoDocFiscal.entrada, 2, "", pasta);
		// From here on the local SEFAZ answers with two documents per batch, so the run takes the
		// documents in batches of two.
		sefaz.setDocsPorLote(2);

		AmbienteTeste.executarPrograma("3", 11, "1", pasta);

		assertEquals("000000004|100.0000", AmbienteTeste.valor("select M.NUMERONFE || '|' || M.VALORTOTAL from NFE_MANIFESTACAO_DEST M"
				+ " inner join NFENTRADAS N on N.CHAVE_NFE = M.CHAVE where M.NEMPRESA = '3'"), AmbienteTeste.textoDaTela());
	}

	@Test
	@Order(7)
	void processo10ConsultaCadastro(@TempDir Path pasta) throws Exception {
		// A registered CNPJ shows 111 and the company name, while an unknown one shows the failure
		// text.
		AmbienteTeste.executarPrograma(10, "12345678000195", pasta);
		String tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("111") && tela.contains("EMPRESA EXEMPLO LTDA"), tela);

		AmbienteTeste.executarPrograma(10, "11222333000181", pasta);
		tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Falha ao consultar o contribuinte") && tela.contains("nao cadastrado"), tela);
	}
}
