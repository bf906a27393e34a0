/*
 * Extends BasicPojo with the fields of one event return: a Long idManifestacaoDest, layout and
 * application versions, ambiente, event date and time, status and motivo, event type and
 * description, protocolo, chaveNFe and uf. Values are held exactly as set, and all are null until
 * then.
 */
package br.com.prisanor.sinfnfe.model.manifestodestinatario;

import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;

public class NFeManifestacaoDestinatarioRetorno extends BasicPojo {

	private static final long serialVersionUID = -7236312920764750853L;

	private Long idManifestacaoDest;
	private String versaoLayout;
	private String versaoAplicacao;
	private Integer ambiente;
	/**
	 * The event date is a Date while horaEvento is a separate String, so combining the two is left
	 * to callers; getDataEvento returns the stored Date itself.
	 */
	private Date dataEvento;
	private String horaEvento;
	/**
	 * status is a String, so any comparison against code values is a text comparison.
	 */
	private String status;
	private String motivo;
	/**
	 * tipoEvento is also text, kept apart from descricaoEvento with no check that the two agree.
	 */
	private String tipoEvento;
	private String descricaoEvento;
	private String protocolo;
	private String chaveNFe;
	private String uf;

	public NFeManifestacaoDestinatarioRetorno() {
	}

	public Long getIdManifestacaoDest() {
		return idManifestacaoDest;
	}

	public void setIdManifestacaoDest(Long idManifestacaoDest) {
		this.idManifestacaoDest = idManifestacaoDest;
	}

	public String getVersaoLayout() {
		return versaoLayout;
	}

	public void setVersaoLayout(String versaoLayout) {
		this.versaoLayout = versaoLayout;
	}

	public String getVersaoAplicacao() {
		return versaoAplicacao;
	}

	public void setVersaoAplicacao(String versaoAplicacao) {
		this.versaoAplicacao = versaoAplicacao;
	}

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	public Date getDataEvento() {
		return dataEvento;
	}

	public void setDataEvento(Date dataEvento) {
		this.dataEvento = dataEvento;
	}

	public String getHoraEvento() {
		return horaEvento;
	}

	public void setHoraEvento(String horaEvento) {
		this.horaEvento = horaEvento;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public String getTipoEvento() {
		return tipoEvento;
	}

	public void setTipoEvento(String tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public String getDescricaoEvento() {
		return descricaoEvento;
	}

	public void setDescricaoEvento(String descricaoEvento) {
		this.descricaoEvento = descricaoEvento;
	}

	public String getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}

	public String getChaveNFe() {
		return chaveNFe;
	}

	public void setChaveNFe(String chaveNFe) {
		this.chaveNFe = chaveNFe;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

}
