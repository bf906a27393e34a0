// Parte comum dos stubs que substituem os clientes gerados pelo Axis2 (wsdl2java) do Registro de Saída, que não se podem obter.
package br.inf.portalfiscal.www.nfe.wsdl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAP12Constants;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.deployment.AxisConfigBuilder;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.transport.http.HTTPConstants;

/**
 * O que os stubs do Registro de Saída (RegistroSaida2Stub, CancRegSaida2Stub)
 * têm em comum: a chamada SOAP 1.2 pelo Axis2, com o nfeCabecMsg no Header e o
 * nfeDadosMsg (em volta do XML) no Body, e as classes de dados que os stubs
 * estendem com os nomes gerados.
 */
public abstract class StubNFeBase {

	private static final int TIMEOUT = 60000;
	private static ConfigurationContext contexto;

	private final String url;
	private final String namespace;

	protected StubNFeBase(String url, String namespace) {
		this.url = url;
		this.namespace = namespace;
	}

	/**
	 * Chama a operação e devolve o primeiro elemento dentro do elemento de
	 * resposta do Body (o documento de retorno dentro do nfeResultMsg).
	 */
	protected OMElement invocar(String operacao, DadosMsg dados, CabecMsgE cabecalho) throws AxisFault {
		OMFactory f = OMAbstractFactory.getOMFactory();
		OMNamespace ns = f.createOMNamespace(namespace, "");
		OMElement corpo = f.createOMElement("nfeDadosMsg", ns);
		if (dados.getExtraElement() != null)
			corpo.addChild(dados.getExtraElement());

		ServiceClient cliente = new ServiceClient(getContexto(), null);
		try {
			Options op = cliente.getOptions();
			op.setTo(new EndpointReference(url));
			op.setSoapVersionURI(SOAP12Constants.SOAP_ENVELOPE_NAMESPACE_URI);
			op.setAction(namespace + "/" + operacao);
			op.setTimeOutInMilliSeconds(TIMEOUT);
			op.setProperty(HTTPConstants.CONNECTION_TIMEOUT, TIMEOUT);
			if (cabecalho != null && cabecalho.getNfeCabecMsg() != null) {
				OMElement cabec = f.createOMElement("nfeCabecMsg", ns);
				f.createOMElement("cUF", ns, cabec).setText(cabecalho.getNfeCabecMsg().getCUF());
				f.createOMElement("versaoDados", ns, cabec).setText(cabecalho.getNfeCabecMsg().getVersaoDados());
				cliente.addHeader(cabec);
			}
			OMElement resposta = cliente.sendReceive(corpo);
			OMElement retorno = resposta == null ? null : resposta.getFirstElement();
			return retorno == null ? null : retorno.cloneOMElement();
		} finally {
			cliente.cleanupTransport();
			cliente.cleanup();
		}
	}

	/**
	 * Configuração padrão do Axis2 (axis2_default.xml do axis2-kernel) sem o que
	 * é do lado servidor: os messageReceivers (do axis2-adb, ausente) e os
	 * deployers. Criada uma vez, com os transportes de saída iniciados.
	 */
	private static synchronized ConfigurationContext getContexto() throws AxisFault {
		if (contexto == null) {
			try (InputStream in = AxisConfiguration.class.getResourceAsStream("/org/apache/axis2/deployment/axis2_default.xml")) {
				String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
						.replaceAll("(?s)<messageReceivers>.*?</messageReceivers>", "")
						.replaceAll("(?s)<deployer\\b[^>]*[^/]>.*?</deployer>", "")
						.replaceAll("<deployer\\b[^>]*/>", "");
				AxisConfiguration config = new AxisConfiguration();
				new AxisConfigBuilder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), config, null).populateConfig();
				config.validateSystemPredefinedPhases();
				ConfigurationContext c = new ConfigurationContext(config);
				for (TransportOutDescription t : config.getTransportsOut().values())
					t.getSender().init(c, t);
				contexto = c;
			} catch (AxisFault e) {
				throw e;
			} catch (Exception e) {
				throw AxisFault.makeFault(e);
			}
		}
		return contexto;
	}

	/** Conteúdo do nfeDadosMsg. */
	public static class DadosMsg {

		private OMElement extraElement;

		public OMElement getExtraElement() {
			return extraElement;
		}

		public void setExtraElement(OMElement extraElement) {
			this.extraElement = extraElement;
		}
	}

	/** Campos do nfeCabecMsg. */
	public static class CabecMsg {

		private String cUF;
		private String versaoDados;

		public String getCUF() {
			return cUF;
		}

		public void setCUF(String cUF) {
			this.cUF = cUF;
		}

		public String getVersaoDados() {
			return versaoDados;
		}

		public void setVersaoDados(String versaoDados) {
			this.versaoDados = versaoDados;
		}
	}

	/** O elemento nfeCabecMsg (Header). */
	public static class CabecMsgE {

		private CabecMsg nfeCabecMsg;

		public CabecMsg getNfeCabecMsg() {
			return nfeCabecMsg;
		}

		public void setNfeCabecMsg(CabecMsg nfeCabecMsg) {
			this.nfeCabecMsg = nfeCabecMsg;
		}
	}

	/** Resultado: o documento de retorno da SEFAZ. */
	public static class Resultado {

		private OMElement extraElement;

		public OMElement getExtraElement() {
			return extraElement;
		}

		public void setExtraElement(OMElement extraElement) {
			this.extraElement = extraElement;
		}
	}
}
