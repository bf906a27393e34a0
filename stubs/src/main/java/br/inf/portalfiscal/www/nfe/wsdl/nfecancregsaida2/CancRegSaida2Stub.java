// Substitui o stub cliente gerado pelo Axis2 (wsdl2java) do CancRegSaida2, que não se pode obter.
package br.inf.portalfiscal.www.nfe.wsdl.nfecancregsaida2;

import org.apache.axis2.AxisFault;

import br.inf.portalfiscal.www.nfe.wsdl.StubNFeBase;

/** Cancelamento do Registro de Saída (cancRegSaida), SOAP 1.2 pelo Axis2. */
public class CancRegSaida2Stub extends StubNFeBase {

	public CancRegSaida2Stub(String url) {
		super(url, "http://www.portalfiscal.inf.br/nfe/wsdl/CancRegSaida2");
	}

	public RetCancRegSaidaResult cancRegSaida2(NfeDadosMsg dados, NfeCabecMsgE cabecalho) throws AxisFault {
		RetCancRegSaidaResult r = new RetCancRegSaidaResult();
		r.setExtraElement(invocar("cancRegSaida2", dados, cabecalho));
		return r;
	}

	public static class NfeDadosMsg extends DadosMsg {
	}

	public static class NfeCabecMsg extends CabecMsg {
	}

	public static class NfeCabecMsgE extends CabecMsgE {
	}

	public static class RetCancRegSaidaResult extends Resultado {
	}
}
