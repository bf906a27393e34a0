package br.com.prisanor.sinfnfeapi.model.cabecmsg;

import java.math.BigDecimal;

/** Cabeçalho (nfeCabecMsg) do envio do lote de NF-e: versão dos dados 4.00. */
public class CabecMsg {

	private static final BigDecimal VERSAO_LEIAUTE = new BigDecimal("4.00");

	public BigDecimal getVersaoLeiaute() {
		return VERSAO_LEIAUTE;
	}
}
