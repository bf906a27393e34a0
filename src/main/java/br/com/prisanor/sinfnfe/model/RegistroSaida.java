/*
 * Extends BasicPojo with a RegistroSaida entry: a chave, the ambiente number, a date with a
 * separate time string, the vehicle and trailer plates with their uf values, a motivo, a sequence
 * number and a protocolo. Fields are stored and returned as given, and all are null until set.
 */
package br.com.prisanor.sinfnfe.model;

import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;

public class RegistroSaida extends BasicPojo {

	private static final long serialVersionUID = -2356102379962601760L;

	private Integer ambiente;
	private String chave;
	/**
	 * The date and hora_saida are kept apart, so a full timestamp must be assembled by the caller.
	 * getData_saida returns the stored Date object itself, so mutating that object changes this
	 * record.
	 */
	private Date data_saida;
	private String hora_saida;
	private String placaVeiculo;
	private String ufVeiculo;
	/**
	 * placaCarreta and ufCarreta form a second plate/uf pair, independent of placaVeiculo and
	 * ufVeiculo.
	 */
	private String placaCarreta;
	private String ufCarreta;
	/**
	 * motivo has only a setter in this class.
	 */
	private String motivo;
	private Long nseqRegSaida;
	private String protocolo;

	public RegistroSaida() {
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

	public Date getData_saida() {
		return data_saida;
	}

	public void setData_saida(Date data_saida) {
		this.data_saida = data_saida;
	}

	public String getHora_saida() {
		return hora_saida;
	}

	public void setHora_saida(String hora_saida) {
		this.hora_saida = hora_saida;
	}

	public String getPlacaVeiculo() {
		return placaVeiculo;
	}

	public void setPlacaVeiculo(String placaVeiculo) {
		this.placaVeiculo = placaVeiculo;
	}

	public String getUfVeiculo() {
		return ufVeiculo;
	}

	public void setUfVeiculo(String ufVeiculo) {
		this.ufVeiculo = ufVeiculo;
	}

	public String getPlacaCarreta() {
		return placaCarreta;
	}

	public void setPlacaCarreta(String placaCarreta) {
		this.placaCarreta = placaCarreta;
	}

	public String getUfCarreta() {
		return ufCarreta;
	}

	public void setUfCarreta(String ufCarreta) {
		this.ufCarreta = ufCarreta;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public Long getNseqRegSaida() {
		return nseqRegSaida;
	}

	public void setNseqRegSaida(Long nseqRegSaida) {
		this.nseqRegSaida = nseqRegSaida;
	}

	public String getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}

}
