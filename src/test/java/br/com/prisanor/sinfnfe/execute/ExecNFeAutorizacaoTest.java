package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.notafiscal.saida.NotaFiscalSaidaDAO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServ;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServRet;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServRetXML;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServXML;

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
 * Processos 2 e 3: geração, assinatura, validação e autorização das notas da fila e consulta do recibo, contra a SEFAZ
 * local. A nota com erro de cadastro vem por último: o programa não envia mais notas depois de um erro na janela.
 */
@TestMethodOrder(OrderAnnotation.class)
class ExecNFeAutorizacaoTest {

	private static ServidorSefaz sefaz;

	@BeforeAll
	static void ambiente() throws Exception {
		AmbienteTeste.conectarDAOs();
		AmbienteTeste.configurarCertificadoA1();
		sefaz = AmbienteTeste.iniciarSefaz();
	}

	@AfterAll
	static void parar() {
		sefaz.parar();
		ExecutarNFe.getTela().dispose();
	}

	@Test
	@Order(1)
	void autorizaNFeComDoisProdutos(@TempDir Path pasta) throws Exception {
		AmbienteTeste.enfileirar(1);

		AmbienteTeste.executarPrograma(2, "", pasta);

		String tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Status: 100"), tela);
		String nProt = AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 1 and STATUS = '100' and CONFIRMADO = 'T'");
		assertNotNull(nProt, tela);
		assertTrue(nProt.matches("1\\d{14}"), nProt);
		String chave = AmbienteTeste.valor("select CHAVE_NFE from NFSAIDAS where NSEQVENDAS = 1");
		assertEquals(chave, AmbienteTeste.valor("select CHAVE_ACESSO from VENDASNFE where NSEQVENDAS = 1 and STATUS = '100'"
				+ " and AUTORIZADO = 'T' and CONFIRMADO = 'T'"));
		assertEquals("F", AmbienteTeste.valor("select ERRO_REJEICAO_CADASTROS from VENDAS where NSEQVENDAS = 1"));

		String idLote = AmbienteTeste.valor("select IDLOTE from VENDASNFE where NSEQVENDAS = 1");
		String enviado = Files.readString(Path.of(Parametro.getPastaNFeXMLEnvio() + idLote + "-env-lote.xml"));
		assertTrue(enviado.contains("Id=\"NFe" + chave + "\""));
		assertEquals(2, enviado.split("<det nItem=").length - 1);
		assertEquals("OK", NfeXMLValidator.validar(enviado, Parametro.getPastaTemp() + "enviNFe_v4.00.xsd"));
		String procNFe = Files.readString(Path.of(Parametro.getPastaNFeXMLDistribuicao() + nProt + "_000000001_v4.00-procNFe.xml"));
		assertTrue(procNFe.startsWith("<nfeProc") && procNFe.contains("<nProt>" + nProt + "</nProt>"), procNFe);
	}

	@Test
	@Order(2)
	void processo3RegistraOProtocoloDeNotaEnviadaEmModoAssincrono(@TempDir Path pasta) throws Exception {
		ExecutarNFe exec = AmbienteTeste.executarPrograma(1, "", pasta);
		AmbienteTeste.enfileirar(2);
		NotaFiscal nf = NotaFiscalSaidaDAO.getInstance().findNotasFiscais("1", "MAQTESTE").get(0);
		String lote = new GeradorNFe(exec).construirXmlEnvio(77L, nf).replace("<indSinc>1</indSinc>", "<indSinc>0</indSinc>");
		String assinado = new AssinarXMLsCertfificado().assinar(lote, new NfeAutorizacaoServXML(new NfeAutorizacaoServ()));
		Files.writeString(Path.of(Parametro.getPastaNFeXMLEnvio() + "77-env-lote.xml"), assinado);
		NfeAutorizacaoServRet recebido = new NfeAutorizacaoServRetXML(new WebserviceNFeFactory(1).nfeAutorizacao(assinado, "35", "4.00", "55", null))
				.gerarObjRetorno();
		assertEquals("103", recebido.getStatus());
		AmbienteTeste.executar("insert into VENDASNFE (ID, NEMPRESA, REFERENCIA, DATA, NSEQVENDAS, STATUS, NROREC, IDLOTE, AMBIENTE,"
				+ " VERSAO_APLIC, AUTORIZADO, CONFIRMADO, REJEITADO, DENEGADO) values (gen_id(G_VENDASNFE, 1), '1', 'A', '2024-01-15', 2,"
				+ " '103', '" + recebido.getNRec() + "', '77', 2, 'SEFAZ-LOCAL', 'T', 'F', 'F', 'F')");
		AmbienteTeste.enfileirar(2);

		AmbienteTeste.executarPrograma(3, "", pasta);

		String nProt = AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 2 and STATUS = '100' and CONFIRMADO = 'T'");
		assertNotNull(nProt, AmbienteTeste.textoDaTela());
		assertTrue(Files.exists(Path.of(Parametro.getPastaNFeXMLDistribuicao() + nProt + "_000000002_v4.00-procNFe.xml")));
	}

	@Test
	@Order(3)
	void nfceLevaQrCode(@TempDir Path pasta) throws Exception {
		AmbienteTeste.enfileirar(3);

		AmbienteTeste.executarPrograma(2, "", pasta);

		String chave = AmbienteTeste.valor("select CHAVE_NFE from VENDASNFERECIBO where NSEQVENDAS = 3 and STATUS = '100'");
		assertNotNull(chave, AmbienteTeste.textoDaTela());
		assertEquals("65", chave.substring(20, 22));
		String qrCode = AmbienteTeste.valor("select QR_CODE_NFCE from VENDAS where NSEQVENDAS = 3");
		assertTrue(qrCode.startsWith("https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode?p=" + chave + "|2|2|1|"), qrCode);
		String idLote = AmbienteTeste.valor("select IDLOTE from VENDASNFE where NSEQVENDAS = 3");
		String enviado = Files.readString(Path.of(Parametro.getPastaNFeXMLEnvio() + idLote + "-env-lote.xml"));
		assertTrue(enviado.contains("<infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode>"), enviado);
	}

	@Test
	@Order(4)
	void notaComErroDeCadastroNaoEEnviada(@TempDir Path pasta) throws Exception {
		AmbienteTeste.executar("update PRODUTOS_HISTORICO set CODNCM = '9608' where ID = 1");
		AmbienteTeste.executar("delete from VENDASNFE where NSEQVENDAS = 2");
		AmbienteTeste.enfileirar(2);
		try {
			AmbienteTeste.executarPrograma(2, "", pasta);
		} finally {
			AmbienteTeste.executar("update PRODUTOS_HISTORICO set CODNCM = '96081000' where ID = 1");
		}

		assertTrue(AmbienteTeste.textoDaTela().contains("NCM"), AmbienteTeste.textoDaTela());
		assertEquals("T", AmbienteTeste.valor("select ERRO_REJEICAO_CADASTROS from VENDAS where NSEQVENDAS = 2"));
		assertEquals(0, AmbienteTeste.contar("select count(*) from VENDASNFE where NSEQVENDAS = 2"));
	}
}
