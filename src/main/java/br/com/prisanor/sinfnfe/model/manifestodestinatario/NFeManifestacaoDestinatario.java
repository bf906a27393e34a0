/*
 * Extends BasicPojo with data about one NFe: the owning nempresa and nsecompras, ambiente, chave,
 * serie and number, issuer cnpj and name, issue date, total value, two Integer situation codes and
 * programa. Getters return the stored values unchanged, and every field is null until set.
 */
package br.com.prisanor.sinfnfe.model.manifestodestinatario;

import java.math.BigDecimal;
import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;

public class NFeManifestacaoDestinatario extends BasicPojo {

	private static final long serialVersionUID = -3902961373549074765L;

	private String nempresa;
	private Integer nsecompras;
	private Integer ambiente;
	private String chave;
	/**
	 * serie and numeroNFe are Strings, so leading zeros and any formatting survive as given.
	 */
	private String serie;
	private String numeroNFe;
	private String cnpjEmitente;
	private String razaoEmitente;
	/**
	 * getDataEmissao returns the stored Date object itself, not a copy.
	 */
	private Date dataEmissao;
	/**
	 * valorTotal is a BigDecimal kept at the scale it was set with; no rounding is applied here.
	 */
	private BigDecimal valorTotal;
	/**
	 * situacaoNFe and situacaoManifestacaoDest are separate Integer codes; nothing here ties one
	 * to the other or limits their values.
	 */
	private Integer situacaoNFe;
	private Integer situacaoManifestacaoDest;
	private String programa;

	public NFeManifestacaoDestinatario() {
	}

	public String getNempresa() {
		return nempresa;
	}

	public void setNempresa(String nempresa) {
		this.nempresa = nempresa;
	}

	public Integer getNsecompras() {
		return nsecompras;
	}

	public void setNsecompras(Integer nsecompras) {
		this.nsecompras = nsecompras;
	}

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getNumeroNFe() {
		return numeroNFe;
	}

	public void setNumeroNFe(String numeroNFe) {
		this.numeroNFe = numeroNFe;
	}

	public String getCnpjEmitente() {
		return cnpjEmitente;
	}

	public void setCnpjEmitente(String cnpjEmitente) {
		this.cnpjEmitente = cnpjEmitente;
	}

	public String getRazaoEmitente() {
		return razaoEmitente;
	}

	public void setRazaoEmitente(String razaoEmitente) {
		this.razaoEmitente = razaoEmitente;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public Integer getSituacaoNFe() {
		return situacaoNFe;
	}

	public void setSituacaoNFe(Integer situacaoNFe) {
		this.situacaoNFe = situacaoNFe;
	}

	public Integer getSituacaoManifestacaoDest() {
		return situacaoManifestacaoDest;
	}

	public void setSituacaoManifestacaoDest(Integer situacaoManifestacaoDest) {
		this.situacaoManifestacaoDest = situacaoManifestacaoDest;
	}

	public String getPrograma() {
		return programa;
	}

	public void setPrograma(String programa) {
		this.programa = programa;
	}

}
