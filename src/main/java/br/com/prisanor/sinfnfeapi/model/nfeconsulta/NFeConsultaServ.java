package br.com.prisanor.sinfnfeapi.model.nfeconsulta;

import java.math.BigDecimal;

/** Pedido de consulta da situação da NF-e pela chave (consSitNFe); o tpAmb vem de Parametro. */
public class NFeConsultaServ {

	private static final BigDecimal VERSAO_LEIAUTE = new BigDecimal("4.00");

	/** Chave de acesso (44 dígitos). */
	private String chNFe;

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String chNFe) {
		this.chNFe = chNFe;
	}

	/** Contingência SVC: não é guardada (a mensagem é a mesma; o web service é escolhido por quem chama). */
	public void setContingenciaSVC(boolean contingenciaSVC) {
	}

	public BigDecimal getVersaoLeiaute() {
		return VERSAO_LEIAUTE;
	}
}
