package br.com.prisanor.sinfnfeapi.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Base dos pedidos de evento da NF-e (envEvento v1.00): os campos do
 * infEvento comuns a cancelamento, CC-e, EPEC e manifestação. O tipo
 * (tpEvento) e a descrição (descEvento) têm o valor padrão de cada evento.
 */
public abstract class EventoServBase {

	private static final BigDecimal VERSAO_LEIAUTE = new BigDecimal("1.00");

	/** CNPJ ou CPF do autor do evento. */
	private String cnpj;
	/** tpAmb; nulo = o de Parametro. */
	private Integer ambiente;
	private String nSeqEvento;
	/** chNFe: chave de acesso (44 dígitos). */
	private String chave;
	private Long idLote;
	/** cOrgao: código IBGE da UF (91 = Ambiente Nacional). */
	private String cUf;
	/** Data do evento; com {@link #hEvento} forma o dhEvento. */
	private Date data;
	/** Hora do evento "HH:mm:ss"; nula = a hora de {@link #data}. */
	private String hEvento;
	/** tpEvento. */
	private String codigoEvento;
	/** descEvento. */
	private String descricaoEvento;

	protected EventoServBase(String codigoEvento, String descricaoEvento) {
		this.codigoEvento = codigoEvento;
		this.descricaoEvento = descricaoEvento;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	public String getNSeqEvento() {
		return nSeqEvento;
	}

	public void setNSeqEvento(String nSeqEvento) {
		this.nSeqEvento = nSeqEvento;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public Long getIdLote() {
		return idLote;
	}

	public void setIdLote(Long idLote) {
		this.idLote = idLote;
	}

	public String getCUf() {
		return cUf;
	}

	public void setCUf(String cUf) {
		this.cUf = cUf;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getHEvento() {
		return hEvento;
	}

	public void setHEvento(String hEvento) {
		this.hEvento = hEvento;
	}

	public String getCodigoEvento() {
		return codigoEvento;
	}

	public void setCodigoEvento(String codigoEvento) {
		this.codigoEvento = codigoEvento;
	}

	public String getDescricaoEvento() {
		return descricaoEvento;
	}

	public void setDescricaoEvento(String descricaoEvento) {
		this.descricaoEvento = descricaoEvento;
	}

	/** Versão do leiaute dos eventos (1.00), também o versaoDados do RecepcaoEvento. */
	public BigDecimal getVersaoLeiaute() {
		return VERSAO_LEIAUTE;
	}
}
