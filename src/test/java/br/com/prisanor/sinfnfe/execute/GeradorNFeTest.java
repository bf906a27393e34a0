/*
 * Checks the XML that GeradorNFe builds: the access key with its check digit and the ICMS group
 * chosen from the CST or the CSOSN. ambiente runs process 1 once to get the ExecutarNFe that every
 * GeradorNFe is built on. gerar queues a sale, reads the first queued note of company 1 and
 * MAQTESTE, and builds the send XML with lot id 1. Tests change sale 2's items and the company's
 * Simples flag between calls, and restaurar puts back CST 40, a null CSOSN and Simples off.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfe.dao.notafiscal.saida.NotaFiscalSaidaDAO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Geração do XML da NF-e: chave de acesso e escolha do grupo de ICMS. */
class GeradorNFeTest {

	@TempDir
	static Path pasta;

	private static ExecutarNFe exec;

	@BeforeAll
	static void ambiente() throws Exception {
		exec = AmbienteTeste.executarPrograma(1, "", pasta);
	}

	@AfterAll
	static void restaurar() throws Exception {
		AmbienteTeste.executar("update EMPRESAS_HISTORICO set SIMPLESNACIONAL = 'F'");
		AmbienteTeste.executar("update VENDASPRODUTOS set CODTRIBICMS = '40', CODCSOSN = null where NSEQVENDAS = 2");
		ExecutarNFe.getTela().dispose();
	}

	/** XML de envio da venda, lida da fila como o programa a lê. */
	private static String gerar(GeradorNFe gerador, int nseqVendas) throws Exception {
		AmbienteTeste.enfileirar(nseqVendas);
		// get(0) assumes the sale just queued is the first queued note of the machine.
		NotaFiscal nf = NotaFiscalSaidaDAO.getInstance().findNotasFiscais("1", "MAQTESTE").get(0);
		return gerador.construirXmlEnvio(1L, nf);
	}

	@Test
	void chaveDeAcessoComDigitoVerificador() throws Exception {
		GeradorNFe gerador = new GeradorNFe(exec);
		String xml = gerar(gerador, 1);
		String chave = gerador.getChaveAcessoComDv();

		// The key must keep the fixed prefix of the test company and note 1, then emission type 1,
		// then eight cNF digits and the check digit.
		assertTrue(chave.matches("3524011234567800019555001000000001" + "1\\d{9}"), chave);
		int soma = 0;
		// Modulus 11: digits are weighted 2 to 9 from right to left, and the weights repeat. dv =
		// 11 - sum % 11, and a result of 10 or 11 becomes 0; for example, a sum with remainder 1
		// gives 0.
		for (int i = 42, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
			soma += (chave.charAt(i) - '0') * peso;
		}
		int dv = 11 - soma % 11;
		assertEquals(dv >= 10 ? 0 : dv, chave.charAt(43) - '0');
		assertTrue(xml.contains("Id=\"NFe" + chave + "\""));
		assertTrue(xml.contains("<cDV>" + chave.charAt(43) + "</cDV>"));
		assertEquals("NFe" + chave, gerador.getEnvioNFe().getnFe().getInformacaoNFe().getIdentificador());
		// The random code cNF (indexes 35 to 42) must differ from the note number padded to 8
		// digits.
		assertTrue(!chave.substring(35, 43).equals("00000001"), "cNF igual ao número da nota");
	}

	@Test
	void grupoDoIcmsPeloCstOuCsosn() throws Exception {
		// Each case rewrites the CST before generating, so the unspecified order of Map.of does
		// not matter. CST 41 maps to the ICMS40 group.
		Map<String, String> porCst = Map.of("00", "ICMS00", "10", "ICMS10", "20", "ICMS20", "41", "ICMS40", "60", "ICMS60",
				"70", "ICMS70", "90", "ICMS90");
		for (Map.Entry<String, String> caso : porCst.entrySet()) {
			AmbienteTeste.executar("update VENDASPRODUTOS set CODTRIBICMS = '" + caso.getKey() + "' where NSEQVENDAS = 2");
			String xml = gerar(new GeradorNFe(exec), 2);
			assertTrue(xml.contains("<ICMS><" + caso.getValue() + "><orig>0</orig><CST>" + caso.getKey() + "</CST>"), caso + ": " + xml);
		}

		AmbienteTeste.executar("update EMPRESAS_HISTORICO set SIMPLESNACIONAL = 'T'");
		// With Simples on, the CSOSN chooses the group; 400 shares ICMSSN102.
		Map<String, String> porCsosn = Map.of("101", "ICMSSN101", "102", "ICMSSN102", "400", "ICMSSN102", "500", "ICMSSN500",
				"900", "ICMSSN900");
		for (Map.Entry<String, String> caso : porCsosn.entrySet()) {
			AmbienteTeste.executar("update VENDASPRODUTOS set CODCSOSN = '" + caso.getKey() + "' where NSEQVENDAS = 2");
			String xml = gerar(new GeradorNFe(exec), 2);
			assertTrue(xml.contains("<CRT>1</CRT>"), xml);
			assertTrue(xml.contains("<ICMS><" + caso.getValue() + "><orig>0</orig><CSOSN>" + caso.getKey() + "</CSOSN>"), caso + ": " + xml);
		}
	}

	@Test
	void reducaoDaBaseNoIcms90EnoIcmssn900VemDepoisDaBase() throws Exception {
		// Base 200, reduction 20%, rate 18 and ICMS 36. The XML is generated once with Simples on
		// (ICMSSN900) and once with it off (ICMS90) and joined, so the sequence vBC, pRedBC, pICMS
		// must appear twice.
		AmbienteTeste.executar("update VENDASPRODUTOS set CODTRIBICMS = '90', CODCSOSN = '900', VRBASEICMS = 200, PERREDICMS = 20,"
				+ " ALIQICMS = 18, VRICMS = 36 where NSEQVENDAS = 2");
		String xml = "";
		for (String simples : new String[] { "T", "F" }) { // ICMSSN900 e ICMS90
			AmbienteTeste.executar("update EMPRESAS_HISTORICO set SIMPLESNACIONAL = '" + simples + "'");
			xml += gerar(new GeradorNFe(exec), 2);
		}
		assertEquals(2, xml.split("<modBC>3</modBC><vBC>200.00</vBC><pRedBC>20.0000</pRedBC><pICMS>18.0000</pICMS>").length - 1, xml);
	}

	@Test
	void recebimentoDaNfceSemMeioDePagamentoEErroDeCadastro() throws Exception {
		// With no means of payment on sale 3's receipt, generation does not throw; it shows a
		// screen message naming the receipt DINHEIRO.
		AmbienteTeste.executar("update VENDA_CONDICAO_RECEBIMENTO set MEIO_RECEBIMENTO_NFCE = null where NSEQVENDAS = 3");
		gerar(new GeradorNFe(exec), 3);
		assertTrue(AmbienteTeste.textoDaTela().contains("Recebimento da NFC-e sem meio de pagamento: DINHEIRO."), AmbienteTeste.textoDaTela());
	}
}
