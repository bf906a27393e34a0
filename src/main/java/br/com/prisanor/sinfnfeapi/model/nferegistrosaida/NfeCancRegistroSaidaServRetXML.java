package br.com.prisanor.sinfnfeapi.model.nferegistrosaida;

/** Lê o retCancRegSaida v1.00: os mesmos campos do retEnvRegSaida, no mesmo {@link NfeRegistroSaidaServRet}. */
public class NfeCancRegistroSaidaServRetXML extends NfeRegistroSaidaServRetXML {

	public NfeCancRegistroSaidaServRetXML(String xml) {
		super(xml, "retCancRegSaida");
	}
}
