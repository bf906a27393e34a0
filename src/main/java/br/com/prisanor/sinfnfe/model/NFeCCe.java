/*
 * BasicPojo subclass that holds fields such as cnpj, ambiente, chave, texto, nSeqEvento, status,
 * motivo and hEvento as plain properties. Its only logic is in getData, which lets the text in
 * dataStr take priority over the stored Date field.
 */
package br.com.prisanor.sinfnfe.model;

import br.com.projetusinformatica.novelty2.commons.utility.DateTimeUtil;

import java.util.Date;

import novelty.datacontrol.pojo.BasicPojo;
import novelty.function.UtilFunc;

public class NFeCCe extends BasicPojo{

	private static final long serialVersionUID = -5982420589143428544L;

	private String cnpj;
	private Integer ambiente;
	private String chave;
	private String texto;
	private Date data;
	/**
	 * Text form of data, expected in the pattern yyyy-MM-dd; getDataStr returns it raw without
	 * parsing it.
	 */
	private String dataStr;
	private String nSeqEvento;
	private String status;
	private String data_hora_registro;
	private String motivo;
	private String hEvento;
	private Integer formaEmissaoNFe;

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	/**
	 * When UtilFunc.isClear(dataStr) is false, the string is parsed with the pattern yyyy-MM-dd
	 * and the data field is ignored, so setData has no visible effect while dataStr is filled.
	 * Otherwise data is returned as stored and may be null. The method declares Exception, so
	 * callers must handle whatever the parse throws.
	 */
	public Date getData() throws Exception {
		if(!UtilFunc.isClear(dataStr))
			return DateTimeUtil.parse(dataStr, "yyyy-MM-dd");
		else
			return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getDataStr() {
		return dataStr;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}
	
	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getChave() {
		return chave;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTexto() {
		return texto;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setData_hora_registro(String data_hora_registro) {
		this.data_hora_registro = data_hora_registro;
	}

	public String getData_hora_registro() {
		return data_hora_registro;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setNSeqEvento(String nSeqEvento) {
		this.nSeqEvento = nSeqEvento;
	}

	public String getNSeqEvento() {
		return nSeqEvento;
	}

	public void setHEvento(String hEvento) {
		this.hEvento = hEvento;
	}

	public String getHEvento() {
		return hEvento;
	}

	public Integer getFormaEmissaoNFe() {
		return formaEmissaoNFe;
	}

	public void setFormaEmissaoNFe(Integer formaEmissaoNFe) {
		this.formaEmissaoNFe = formaEmissaoNFe;
	}



}
