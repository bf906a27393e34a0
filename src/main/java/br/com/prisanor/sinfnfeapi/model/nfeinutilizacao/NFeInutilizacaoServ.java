package br.com.prisanor.sinfnfeapi.model.nfeinutilizacao;

import java.math.BigDecimal;

import br.com.prisanor.sinfnfeapi.util.Funcoes;

/** Pedido de inutilização de numeração (inutNFe v4.00). */
public class NFeInutilizacaoServ {

	private static final BigDecimal VERSAO_LEIAUTE = new BigDecimal("4.00");

	/** tpAmb; nulo = o de Parametro. */
	private Integer ambiente;
	/** cUF: código IBGE da UF. */
	private Integer uf;
	/** Ano com 2 dígitos. */
	private String ano;
	private String cnpj;
	private String modelo;
	private String serie;
	private String nfInicial;
	private String nfFinal;
	/** xJust (15 a 255 caracteres). */
	private String justificativa;

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setUf(Integer uf) {
		this.uf = uf;
	}

	public void setAno(String ano) {
		this.ano = ano;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public void setNfInicial(String nfInicial) {
		this.nfInicial = nfInicial;
	}

	public void setNfFinal(String nfFinal) {
		this.nfFinal = nfFinal;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	public BigDecimal getVersaoLeiaute() {
		return VERSAO_LEIAUTE;
	}

	/**
	 * Id do infInut: "ID" + cUF(2) + ano(2) + CNPJ(14) + mod(2) + série(3) +
	 * nNFIni(9) + nNFFin(9), os números completados com zeros à esquerda.
	 *
	 * @throws IllegalStateException se faltar algum desses campos
	 * @throws IllegalArgumentException se algum não for numérico ou passar do tamanho
	 */
	public String getID() {
		return "ID" + digitos(uf == null ? null : uf.toString(), "cUF", 2) + digitos(ano, "ano", 2)
				+ digitos(cnpj == null ? null : cnpj.replaceAll("[.\\-/]", ""), "CNPJ", 14) + digitos(modelo, "mod", 2)
				+ digitos(serie, "série", 3) + digitos(nfInicial, "nNFIni", 9) + digitos(nfFinal, "nNFFin", 9);
	}

	/** O campo só com dígitos, completado com zeros à esquerda até {@code tamanho}. */
	private static String digitos(String valor, String nome, int tamanho) {
		if (Funcoes.isClear(valor))
			throw new IllegalStateException("Campo obrigatório não informado: " + nome);
		String v = valor.trim().replaceFirst("^0+(?=.)", "");
		if (!v.matches("\\d{1," + tamanho + "}"))
			throw new IllegalArgumentException("Valor inválido em " + nome + ": " + valor);
		return Funcoes.completaE(v, '0', tamanho);
	}
}
