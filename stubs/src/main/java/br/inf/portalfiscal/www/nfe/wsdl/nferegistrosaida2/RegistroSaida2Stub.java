// Substitui o stub cliente gerado pelo Axis2 (wsdl2java) do RegistroSaida2, que não se pode obter.
package br.inf.portalfiscal.www.nfe.wsdl.nferegistrosaida2;

import org.apache.axis2.AxisFault;

import br.inf.portalfiscal.www.nfe.wsdl.StubNFeBase;

/** Registro de Saída (envRegSaida), SOAP 1.2 pelo Axis2. */
public class RegistroSaida2Stub extends StubNFeBase {

	public RegistroSaida2Stub(String url) {
		super(url, "http://www.portalfiscal.inf.br/nfe/wsdl/RegistroSaida2");
	}

	public RetEnvRegSaidaResult registrarSaida(NfeDadosMsg dados, NfeCabecMsgE cabecalho) throws AxisFault {
		RetEnvRegSaidaResult r = new RetEnvRegSaidaResult();
		r.setExtraElement(invocar("registrarSaida", dados, cabecalho));
		return r;
	}

	public static class NfeDadosMsg extends DadosMsg {
	}

	public static class NfeCabecMsg extends CabecMsg {
	}

	public static class NfeCabecMsgE extends CabecMsgE {
	}

	public static class RetEnvRegSaidaResult extends Resultado {
	}
}
