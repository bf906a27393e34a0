package br.com.prisanor.sinfnfeapi.model.conscad;

import java.math.BigDecimal;

/** Pedido de consulta cadastro de contribuinte (ConsCad v2.00): UF e CNPJ ou CPF. */
public class ConsCad {

	private static final BigDecimal VERSAO_LEIAUTE = new BigDecimal("2.00");

	/** Sigla da UF consultada. */
	private String uf;
	private String cnpj;
	private String cpf;

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public BigDecimal getVersaoLeiaute() {
		return VERSAO_LEIAUTE;
	}
}
