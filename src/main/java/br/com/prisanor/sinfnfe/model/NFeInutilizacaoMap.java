/*
 * Tells the database layer how to persist NFeInutilizacao: getPojoClass names the bean to fill,
 * and configureMap registers one DataFieldMap per property, pairing the property name with its
 * column and data type. Property names are plain strings checked against the bean only at run
 * time, so they must match NFeInutilizacao's fields exactly, and column names must match the table
 * as written.
 */
package br.com.prisanor.sinfnfe.model;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.enumerator.DataTypeEnum;

/**
 * Mapa de configuração de campos para envio ao banco de dados
 * 
 */
public class NFeInutilizacaoMap extends BasicPojoMap {

	/**
	 * Returns the raw class the base map works with for this entity.
	 */
	protected Class getPojoClass() {
		return NFeInutilizacao.class;
	}

	@Override
	protected void configureMap() {
		// Runs the base configuration first so whatever fields BasicPojoMap registers are kept
		// alongside the ones added here.
		super.configureMap();
		addField(new DataFieldMap("idInutNFe", "ID_INUTNFE",
				DataTypeEnum.dcString));

		addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("uf", "UF", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("ano", "ANO", DataTypeEnum.dcString));
		addField(new DataFieldMap("cnpj", "CNPJ", DataTypeEnum.dcString));
		addField(new DataFieldMap("modelo", "MODELO", DataTypeEnum.dcString));
		addField(new DataFieldMap("serie", "SERIE", DataTypeEnum.dcString));
		addField(new DataFieldMap("nfInicial", "NF_INICIAL",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("nfFinal", "NF_FINAL", DataTypeEnum.dcString));
		addField(new DataFieldMap("justificativa", "JUSTIFICATIVA",
				DataTypeEnum.dcString));

		addField(new DataFieldMap("ambienteResposta", "AMBIENTE_RESPOSTA",
				DataTypeEnum.dcInteger));
		addField(new DataFieldMap("versaoAplicResposta",
				"VERSAO_APLIC_RESPOSTA", DataTypeEnum.dcString));
		addField(new DataFieldMap("statusResposta", "STATUS_RESPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("motivoResposta", "MOTIVO_RESPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("ufResposta", "UF_RESPOSTA",
				DataTypeEnum.dcInteger));
		addField(new DataFieldMap("cnpjResposta", "CNPJ_RESPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("anoResposta", "ANO_REPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("modeloResposta", "MODELO_RESPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("serieResposta", "SERIE_RESPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("nfInicialResposta", "NF_INICIAL_RESPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("nfFinalResposta", "NF_FINAL_RESPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("dataReciboResposta", "DATA_RECIBO_RESPOSTA",
				DataTypeEnum.dcDate));
		// Receipt time is mapped as dcString, so no date conversion is applied to it.
		addField(new DataFieldMap("horaReciboResposta", "HORA_RECIBO_RESPOSTA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("nProtResposta", "NPROT_RESPOSTA",
				DataTypeEnum.dcString));		
		
		// dcBoolean matches the bean's primitive aceito, which defaults to false.
		addField(new DataFieldMap("aceito", "ACEITO",
				DataTypeEnum.dcBoolean));
		addField(new DataFieldMap("nempresa", "NEMPRESA",
				DataTypeEnum.dcString));
		addField(new DataFieldMap("data", "DATA",
				DataTypeEnum.dcDate));
		// Only entry built with the four-argument constructor; its extra true flag is interpreted
		// by DataFieldMap.
		addField(new DataFieldMap("dataStr", "DATASTR",
				DataTypeEnum.dcString,
				true));
		addField(new DataFieldMap("tipoDocFiscal", "TIPODOCFISCAL",
				DataTypeEnum.dcInteger));
	}

}
