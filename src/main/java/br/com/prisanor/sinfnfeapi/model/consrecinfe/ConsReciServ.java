package br.com.prisanor.sinfnfeapi.model.consrecinfe;

import java.math.BigDecimal;

/** Pedido de consulta do recibo do lote (consReciNFe); o tpAmb vem de Parametro. */
public class ConsReciServ {

	private static final BigDecimal VERSAO_LEIAUTE = new BigDecimal("4.00");

	/** Número do recibo (infRec/nRec do retEnviNFe). */
	private String nRec;

	public String getNRec() {
		return nRec;
	}

	public void setNRec(String nRec) {
		this.nRec = nRec;
	}

	public BigDecimal getVersaoLeiaute() {
		return VERSAO_LEIAUTE;
	}
}
