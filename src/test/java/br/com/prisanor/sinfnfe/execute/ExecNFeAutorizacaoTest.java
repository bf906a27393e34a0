/*
 * Runs the NF-e program end to end against a local SEFAZ server. Each test queues sales or
 * purchases, runs a numbered process and then checks the screen text, the database rows and the
 * XML files written to the send and distribution folders. The tests run in @Order sequence and
 * share one database and one server, so later tests build on rows left by earlier ones. For
 * example, test 5 rewrites purchase 1 after test 4 authorized it, and tests 6 and 7 count the
 * VENDASNFE rows already gathered for sale 1. Server modes and table changes made by a test are
 * undone in finally blocks, so the tests after it see the normal state.
 */
package br.com.prisanor.sinfnfe.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoDocFiscal;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import sefaz.ServidorSefaz;

/**
 * Processos 2 e 3: geração, assinatura, validação e autorização das notas da fila (de saída e de entrada) e consulta do
 * recibo, contra a SEFAZ local.
 */
@TestMethodOrder(OrderAnnotation.class)
class ExecNFeAutorizacaoTest {

	/**
	 * Started once for the class and stopped in parar; tests switch its asynchronous and paralysed
	 * modes on and off.
	 */
	private static ServidorSefaz sefaz;

	@BeforeAll
	static void ambiente() throws Exception {
		// Connects the DAOs, sets up the A1 certificate and starts the server once, before any
		// test; every test below assumes all three.
		AmbienteTeste.conectarDAOs();
		AmbienteTeste.configurarCertificadoA1();
		sefaz = AmbienteTeste.iniciarSefaz();
	}

	@AfterAll
	static void parar() {
		sefaz.parar();
		// Disposes the program's window so that no Swing window outlives the class.
		ExecutarNFe.getTela().dispose();
	}

	@Test
	@Order(1)
	void autorizaNFeComDoisProdutos(@TempDir Path pasta) throws Exception {
		// Puts sale 1 on the machine's queue; process 2 only sends what is queued.
		AmbienteTeste.enfileirar(1);

		// Process 2 generates, signs, validates and sends the queued notes; the empty string is
		// the process parameter.
		AmbienteTeste.executarPrograma(2, "", pasta);

		String tela = AmbienteTeste.textoDaTela();
		// Passing tela as the assertion message shows the whole screen text when the status is
		// missing.
		assertTrue(tela.contains("Status: 100"), tela);
		String nProt = AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 1 and STATUS = '100' and CONFIRMADO = 'T'");
		assertNotNull(nProt, tela);
		// A protocol of "1" followed by 14 digits, 15 digits in all.
		assertTrue(nProt.matches("1\\d{14}"), nProt);
		String chave = AmbienteTeste.valor("select CHAVE_NFE from NFSAIDAS where NSEQVENDAS = 1");
		// The key stored on the invoice must equal the one on the VENDASNFE row that is authorized
		// and confirmed.
		assertEquals(chave, AmbienteTeste.valor("select CHAVE_ACESSO from VENDASNFE where NSEQVENDAS = 1 and STATUS = '100'"
				+ " and AUTORIZADO = 'T' and CONFIRMADO = 'T'"));
		// A note that passed the register checks keeps the error flag at 'F'.
		assertEquals("F", AmbienteTeste.valor("select ERRO_REJEICAO_CADASTROS from VENDAS where NSEQVENDAS = 1"));

		String idLote = AmbienteTeste.valor("select IDLOTE from VENDASNFE where NSEQVENDAS = 1");
		// The send file is named by the batch id plus "-env-lote.xml" and must hold the NFe
		// element whose Id is "NFe" plus the key.
		String enviado = Files.readString(Path.of(Parametro.getPastaNFeXMLEnvio() + idLote + "-env-lote.xml"));
		assertTrue(enviado.contains("Id=\"NFe" + chave + "\""));
		// Text holding two "<det nItem=" splits into three pieces, so length - 1 gives 2, one per
		// product of sale 1.
		assertEquals(2, enviado.split("<det nItem=").length - 1);
		// The distribution file name is built from the protocol and the padded note number; the
		// file must be an nfeProc carrying that protocol.
		String procNFe = Files.readString(Path.of(Parametro.getPastaNFeXMLDistribuicao() + nProt + "_000000001_v4.00-procNFe.xml"));
		assertTrue(procNFe.startsWith("<nfeProc") && procNFe.contains("<nProt>" + nProt + "</nProt>"), procNFe);
	}

	@Test
	@Order(2)
	void processo3ConsultaPeloReciboANotaRecebidaEmModoAssincrono(@TempDir Path pasta) throws Exception {
		// In asynchronous mode the server only acknowledges the lot with status 103 and returns a
		// 15-digit receipt number instead of the result.
		sefaz.setAssincrono(true);
		AmbienteTeste.enfileirar(2);
		AmbienteTeste.executarPrograma(2, "", pasta);
		// Switched off right after the run, so process 3 and the later tests get direct answers.
		sefaz.setAssincrono(false);
		assertTrue(AmbienteTeste.textoDaTela().contains("Status: 103"), AmbienteTeste.textoDaTela());
		assertTrue(AmbienteTeste.valor("select NROREC from VENDASNFE where NSEQVENDAS = 2 and STATUS = '103'").matches("\\d{15}"));
		// The run above used up the queue entry, so sale 2 is queued again for process 3.
		AmbienteTeste.enfileirar(2);

		// Process 3 asks for the result by receipt; the screen must show lot status 104 and note
		// status 100.
		AmbienteTeste.executarPrograma(3, "", pasta);

		String tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Status: 104") && tela.contains("Status da NF: 100"), tela);
		String nProt = AmbienteTeste.valor("select NPROT from VENDASNFERECIBO where NSEQVENDAS = 2 and STATUS = '100' and CONFIRMADO = 'T'");
		assertNotNull(nProt, tela);
		assertTrue(Files.exists(Path.of(Parametro.getPastaNFeXMLDistribuicao() + nProt + "_000000002_v4.00-procNFe.xml")));
	}

	@Test
	@Order(3)
	void nfceLevaQrCode(@TempDir Path pasta) throws Exception {
		// Sale 3 is issued as an NFC-e.
		AmbienteTeste.enfileirar(3);

		AmbienteTeste.executarPrograma(2, "", pasta);

		String chave = AmbienteTeste.valor("select CHAVE_NFE from VENDASNFERECIBO where NSEQVENDAS = 3 and STATUS = '100'");
		assertNotNull(chave, AmbienteTeste.textoDaTela());
		// Indexes 20 and 21 of the 44-digit key hold the document model, and 65 is the NFC-e
		// model.
		assertEquals("65", chave.substring(20, 22));
		String qrCode = AmbienteTeste.valor("select QR_CODE_NFCE from VENDAS where NSEQVENDAS = 3");
		// The QR code must begin with the homologation query URL, then the key and the fixed
		// fields that follow it.
		assertTrue(qrCode.startsWith("https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode?p=" + chave + "|2|2|1|"), qrCode);
		String idLote = AmbienteTeste.valor("select IDLOTE from VENDASNFE where NSEQVENDAS = 3");
		String enviado = Files.readString(Path.of(Parametro.getPastaNFeXMLEnvio() + idLote + "-env-lote.xml"));
		// The same QR code must appear, wrapped in CDATA, inside infNFeSupl of the lot that was
		// sent.
		assertTrue(enviado.contains("<infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode>"), enviado);
	}

	@Test
	@Order(4)
	void autorizaNFeDeEntradaDaFilaDaMaquina(@TempDir Path pasta) throws Exception {
		// Runs process 2 on the entry side for machine ENTRADA01 of company 1, reading from
		// NFECOMUNICACAOENTRADA. Purchase 1 is already queued in the test data, so this test does
		// not call enfileirar.
		AmbienteTeste.executarPrograma("1", "ENTRADA01", EnumTipoDocFiscal.entrada, 2, "", pasta);

		String tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Status da NF: 100"), tela);
		assertEquals("100", AmbienteTeste.valor("select STATUS from COMPRASNFE where NSEQCOMPRAS = 1"), tela);
		String nProt = AmbienteTeste.valor("select NPROT from COMPRASNFERECIBO where NSEQCOMPRAS = 1 and STATUS = '100' and CONFIRMADO = 'T'");
		String chave = AmbienteTeste.valor("select CHAVE_NFE from NFENTRADAS where NSEQCOMPRAS = 1");
		String procNFe = Files.readString(Path.of(Parametro.getPastaNFeXMLDistribuicao() + nProt + "_000000004_v4.00-procNFe.xml"));
		// tpNF 0 marks an entry note, and no cobr group is expected for the purchase.
		assertTrue(procNFe.contains("Id=\"NFe" + chave + "\"") && procNFe.contains("<tpNF>0</tpNF>") && !procNFe.contains("<cobr>"), procNFe);
		// A successful run leaves the entry queue empty.
		assertEquals(0, AmbienteTeste.contar("select count(*) from NFECOMUNICACAOENTRADA"));
		// The run also writes retorno.txt into the folder it was given.
		assertTrue(Files.exists(pasta.resolve("retorno.txt")));
	}

	@Test
	@Order(5)
	void nfeDeEntradaDeEmpresaDoSimplesLevaOCsosnDaCompra(@TempDir Path pasta) throws Exception {
		// Turns Simples Nacional on and sets CSOSN 102 on the purchase items, so the note must
		// carry CRT 1 and the ICMSSN102 group.
		AmbienteTeste.executar("update EMPRESAS_HISTORICO set SIMPLESNACIONAL = 'T' where ID = 1");
		AmbienteTeste.executar("update COMPRASPRODUTOS set CODCSOSN = '102' where NSEQCOMPRAS = 1");
		// A new number and a null key make purchase 1 a new note. Its old COMPRASNFE row is
		// deleted, and the purchase is queued again under ID 2 because test 4 emptied the queue.
		AmbienteTeste.executar("update NFENTRADAS set NF = '000000201', CHAVE_NFE = null where NSEQCOMPRAS = 1");
		AmbienteTeste.executar("delete from COMPRASNFE where NSEQCOMPRAS = 1");
		AmbienteTeste.executar("insert into NFECOMUNICACAOENTRADA (ID, ID_MAQUINA, NEMPRESA, REFERENCIA, DATA, NSEQCOMPRAS)"
				+ " values (2, 'ENTRADA01', '1', 'A', '2024-01-15', 1)");
		try {
			AmbienteTeste.executarPrograma("1", "ENTRADA01", EnumTipoDocFiscal.entrada, 2, "", pasta);
		} finally {
			// Restored in finally, so later tests see a company outside the Simples even if the
			// run throws.
			AmbienteTeste.executar("update EMPRESAS_HISTORICO set SIMPLESNACIONAL = 'F' where ID = 1");
		}

		String tela = AmbienteTeste.textoDaTela();
		assertTrue(tela.contains("Status da NF: 100"), tela);
		String idLote = AmbienteTeste.valor("select IDLOTE from COMPRASNFE where NSEQCOMPRAS = 1");
		String enviado = Files.readString(Path.of(Parametro.getPastaNFeXMLEnvio() + idLote + "-env-lote.xml"));
		assertTrue(enviado.contains("<CRT>1</CRT>"), enviado);
		// Counted with split as in test 1: both items must carry ICMSSN102 with origin 0.
		assertEquals(2, enviado.split("<ICMSSN102><orig>0</orig><CSOSN>102</CSOSN>").length - 1, enviado);
	}

	@Test
	@Order(6)
	void servicoParalisadoNaoEnviaEANotaFicaNaFila(@TempDir Path pasta) throws Exception {
		// The VENDASNFE row count is taken before the run. With the server paralysed (status 108)
		// no row may be added, and the queue entry for MAQTESTE must stay.
		long retornos = AmbienteTeste.contar("select count(*) from VENDASNFE where NSEQVENDAS = 1");
		AmbienteTeste.enfileirar(1);
		sefaz.setParalisado(true);
		try {
			AmbienteTeste.executarPrograma(2, "", pasta);
			assertTrue(AmbienteTeste.textoDaTela().contains("Status: 108"), AmbienteTeste.textoDaTela());
			assertEquals(retornos, AmbienteTeste.contar("select count(*) from VENDASNFE where NSEQVENDAS = 1"));
			assertEquals(1, AmbienteTeste.contar("select count(*) from NFECOMUNICACAO where ID_MAQUINA = 'MAQTESTE'"));
		} finally {
			// Resumes the server and removes the queue row left behind, so the next test starts
			// with an empty queue.
			sefaz.setParalisado(false);
			AmbienteTeste.executar("delete from NFECOMUNICACAO where ID_MAQUINA = 'MAQTESTE'");
		}
	}

	/**
	 * Contingência off-line da NFC-e: a NF-e vai assim mesmo; aceita quando falha o envio de uma NFC-e do lote, só essa
	 * nota vai para a contingência, sem reenviar as anteriores.
	 */
	@Test
	@Order(7)
	void contingenciaOffLineDaNfce(@TempDir Path pasta) throws Exception {
		String contar = "select count(*) from VENDASNFE where NSEQVENDAS = 1";
		long retornos = AmbienteTeste.contar(contar);
		// CONTINGENCIA_NFCE 9 selects offline contingency for company 1's NFC-e. The first run
		// sends the NF-e of sale 1 normally and adds one row.
		AmbienteTeste.executar("update CONFIGNFE set CONTINGENCIA_NFCE = 9 where NEMPRESA = '1'");
		AmbienteTeste.enfileirar(1);
		AmbienteTeste.executarPrograma(2, "", pasta);
		assertEquals(retornos + 1, AmbienteTeste.contar(contar), AmbienteTeste.textoDaTela());

		AmbienteTeste.enfileirar(1);
		AmbienteTeste.enfileirar(3);
		// Pointing the model 65 authorization URL at port 1 makes only the NFC-e send fail, while
		// the NF-e still reaches the local server.
		AmbienteTeste.executar("update WEBSERVICENFE set URL = 'http://localhost:1/' where SERVICO = 'NFeAutorizacao' and MODELO_DOCUMENTO = '65'");
		Thread programa = Thread.currentThread();
		// The failed NFC-e send opens a modal question on the thread that runs the program. Every
		// 100 ms this timer, running on the event thread, sets "Sim!" on the JOptionPane of any
		// visible dialog.
		Timer sim = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible() && programa.getState() == Thread.State.WAITING) { // já esperando o diálogo fechar
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue("Sim!");
				}
			}
		});
		sim.start();
		try {
			AmbienteTeste.executarPrograma(2, "", pasta);
		} finally {
			// Stops the timer and points every web service back at the local server, even if the
			// run throws.
			sim.stop();
			AmbienteTeste.apontarWebservices("http://localhost:" + sefaz.getPorta());
		}

		// One more row for sale 1, showing the NF-e was sent and not resent when the NFC-e failed.
		// Sale 3 is marked with contingency type 9.
		assertEquals(retornos + 2, AmbienteTeste.contar(contar), AmbienteTeste.textoDaTela());
		assertEquals("9", AmbienteTeste.valor("select TP_CONTINGENCIA from VENDAS where NSEQVENDAS = 3"));
	}

	@Test
	@Order(8)
	void notaComErroDeCadastroNaoEEnviada(@TempDir Path pasta) throws Exception {
		// A 4-digit NCM, later restored to the 8-digit value, must fail the register check before
		// sending. Sale 2's rows are deleted so that a count of 0 proves nothing was sent.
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

	@Test
	@Order(9)
	void notaDepoisDeUmaComErroDeCadastroEEnviada(@TempDir Path pasta) throws Exception {
		// CST 99 on sale 1's items fails with "CST do ICMS inválido"; sale 2, queued after it in
		// the same run, must still be sent and get one VENDASNFE row.
		AmbienteTeste.executar("update VENDASPRODUTOS set CODTRIBICMS = '99' where NSEQVENDAS = 1");
		AmbienteTeste.enfileirar(1);
		AmbienteTeste.enfileirar(2);

		AmbienteTeste.executarPrograma(2, "", pasta);

		assertTrue(AmbienteTeste.textoDaTela().contains("CST do ICMS inválido"), AmbienteTeste.textoDaTela());
		assertEquals("T", AmbienteTeste.valor("select ERRO_REJEICAO_CADASTROS from VENDAS where NSEQVENDAS = 1"));
		assertEquals(1, AmbienteTeste.contar("select count(*) from VENDASNFE where NSEQVENDAS = 2"), AmbienteTeste.textoDaTela());
	}

	@Test
	@Order(10)
	void filaDeOutraMaquinaOuEmpresaNaoSaiDaFila(@TempDir Path pasta) throws Exception {
		// These queue rows belong to another machine, another company ('3') and another entry
		// machine. Runs for MAQTESTE and ENTRADA01 of company 1 must leave all three untouched.
		AmbienteTeste.executar("insert into NFECOMUNICACAO (ID, ID_MAQUINA, NEMPRESA, REFERENCIA, DATA, NSEQVENDAS)"
				+ " values (950, 'MAQTESTE2', '1', 'A', '2024-01-15', 2)");
		AmbienteTeste.executar("insert into NFECOMUNICACAO (ID, ID_MAQUINA, NEMPRESA, REFERENCIA, DATA, NSEQVENDAS)"
				+ " values (951, 'MAQTESTE', '3', 'A', '2024-01-15', 2)");
		AmbienteTeste.executar("insert into NFECOMUNICACAOENTRADA (ID, ID_MAQUINA, NEMPRESA, REFERENCIA, DATA, NSEQCOMPRAS)"
				+ " values (952, 'ENTRADA012', '1', 'A', '2024-01-15', 1)");

		AmbienteTeste.executarPrograma(2, "", pasta);
		AmbienteTeste.executarPrograma("1", "ENTRADA01", EnumTipoDocFiscal.entrada, 2, "", pasta);

		assertEquals(2, AmbienteTeste.contar("select count(*) from NFECOMUNICACAO where ID in (950, 951)"));
		assertEquals(1, AmbienteTeste.contar("select count(*) from NFECOMUNICACAOENTRADA where ID = 952"));
	}
}
