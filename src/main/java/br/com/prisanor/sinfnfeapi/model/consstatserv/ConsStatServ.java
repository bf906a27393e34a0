package br.com.prisanor.sinfnfeapi.model.consstatserv;

import java.math.BigDecimal;

/** Pedido de status do serviço (consStatServ); o tpAmb vem de Parametro. */
public class ConsStatServ {

	private static final BigDecimal VERSAO_LEIAUTE = new BigDecimal("4.00");

	/** Código IBGE da UF. */
	private String codUF;

	public String getCodUF() {
		return codUF;
	}

	public void setCodUF(String codUF) {
		this.codUF = codUF;
	}

	public BigDecimal getVersaoLeiaute() {
		return VERSAO_LEIAUTE;
	}
}
