/*
 * Holds an inutilization reply after NFeInutilizacaoServRetXML has copied the infInut values in,
 * each as the raw text of its element. Status and motivo are kept in RetornoBase. adicionarCampos
 * passes all eleven fields to campo with Portuguese labels, in declaration order. Nothing here is
 * parsed or checked, so a field the reply lacks stays null.
 */
package br.com.prisanor.sinfnfeapi.model.nfeinutilizacao;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/** Retorno da inutilização (retInutNFe/infInut; 102 = inutilização homologada). */
public class NFeInutilizacaoServRet extends RetornoBase {

	private String tpAmb;
	/**
	 * Filled from the verAplic element; the field name differs from the tag.
	 */
	private String versaoAplic;
	/** cUF: código IBGE da UF. */
	private String uf;
	private String ano;
	/**
	 * Kept exactly as returned. No dots, dashes or slashes are stripped, unlike in
	 * NFeInutilizacaoServ.getID.
	 */
	private String cnpj;
	private String modelo;
	/**
	 * serie, nfInicial and nfFinal stay as text, while NFeInutilizacaoServXML writes them as
	 * integers without leading zeros. A comparison with the request must therefore normalise both
	 * sides.
	 */
	private String serie;
	private String nfInicial;
	private String nfFinal;
	private String dhRecebimento;
	private String nProt;

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String tpAmb) {
		this.tpAmb = tpAmb;
	}

	public String getVersaoAplic() {
		return versaoAplic;
	}

	public void setVersaoAplic(String versaoAplic) {
		this.versaoAplic = versaoAplic;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getAno() {
		return ano;
	}

	public void setAno(String ano) {
		this.ano = ano;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getNfInicial() {
		return nfInicial;
	}

	public void setNfInicial(String nfInicial) {
		this.nfInicial = nfInicial;
	}

	public String getNfFinal() {
		return nfFinal;
	}

	public void setNfFinal(String nfFinal) {
		this.nfFinal = nfFinal;
	}

	public String getDhRecebimento() {
		return dhRecebimento;
	}

	public void setDhRecebimento(String dhRecebimento) {
		this.dhRecebimento = dhRecebimento;
	}

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String nProt) {
		this.nProt = nProt;
	}

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Ambiente", tpAmb);
		campo(sb, indent, "Versão do aplicativo", versaoAplic);
		campo(sb, indent, "UF", uf);
		campo(sb, indent, "Ano", ano);
		campo(sb, indent, "CNPJ", cnpj);
		campo(sb, indent, "Modelo", modelo);
		campo(sb, indent, "Série", serie);
		campo(sb, indent, "Número inicial", nfInicial);
		campo(sb, indent, "Número final", nfFinal);
		campo(sb, indent, "Data/hora do recebimento", dhRecebimento);
		campo(sb, indent, "Protocolo", nProt);
	}
}
