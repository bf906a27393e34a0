/*
 * Describes how NotaFiscalRetorno properties map to named columns, each with a DataTypeEnum type.
 * getPojoClass tells the BasicPojoMap base which class the map fills. configureMap first runs the
 * base configuration and then registers the return-status fields: identification, versions,
 * receipt time, status flags and access key.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.saida;

import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.enumerator.DataTypeEnum;

public class NotaFiscalRetornoSaidaMap extends BasicPojoMap {

	/**
	 * Names the class this map describes. The property names registered below need to exist on
	 * NotaFiscalRetorno.
	 */
	protected Class getPojoClass() {
		return NotaFiscalRetorno.class;
	}

	@Override
	protected void configureMap() {
		// Runs the base configuration before the fields here are added, so anything the base
		// registers comes first.
		super.configureMap();
		
		this.addField(new DataFieldMap("nempresa", "NEMPRESA", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("referencia", "REFERENCIA", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("data", "DATA", DataTypeEnum.dcDate));
		// Unlike most entries, this one passes true as a fourth argument, as dtRecebimentoStr does
		// too.
		this.addField(new DataFieldMap("dataStr", "DATASTR", DataTypeEnum.dcString, true));
		// The property name and column name differ here (nseqVendasCompras and NSEQVENDAS), so
		// renaming either side breaks this pairing.
		this.addField(new DataFieldMap("nseqVendasCompras", "NSEQVENDAS", DataTypeEnum.dcInteger));
		
		this.addField(new DataFieldMap("versaoLeiaute", "VERSAO_LEIAUTE", DataTypeEnum.dcBigDecimal));
		this.addField(new DataFieldMap("versaoAplic", "VERSAO_APLIC", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		
		this.addField(new DataFieldMap("dtRecebimento", "DT_RECEBIMENTO", DataTypeEnum.dcDate));
		this.addField(new DataFieldMap("dtRecebimentoStr", "DT_RECEBIMENTOSTR", DataTypeEnum.dcString, true));
		this.addField(new DataFieldMap("horaRecebimento", "HORA_RECEBIMENTO", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("tempoMedio", "TEMPO_MEDIO", DataTypeEnum.dcString));
		
		this.addField(new DataFieldMap("ufCodigoIBGE", "UF_CODIGO_IBGE", DataTypeEnum.dcInteger));
		this.addField(new DataFieldMap("status", "STATUS", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("motivo", "MOTIVO", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("nroRec", "NROREC", DataTypeEnum.dcString));
		// The four outcome flags are mapped as separate boolean columns. Nothing in the map keeps
		// them mutually exclusive.
		this.addField(new DataFieldMap("denegado", "DENEGADO", DataTypeEnum.dcBoolean));
		this.addField(new DataFieldMap("autorizado", "AUTORIZADO", DataTypeEnum.dcBoolean));
		this.addField(new DataFieldMap("rejeitado", "REJEITADO", DataTypeEnum.dcBoolean));
		this.addField(new DataFieldMap("confirmado", "CONFIRMADO", DataTypeEnum.dcBoolean));
																								
		this.addField(new DataFieldMap("chaveAcesso", "CHAVE_ACESSO", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("idLote", "IDLOTE", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("versaoSinf", "VERSAO_SINF", DataTypeEnum.dcBigDecimal));
	}
	
}
