/*
 * Binds the properties of a DpecRecibo bean to column names and data types for the BasicPojoMap
 * layer. getPojoClass names the bean type. configureMap first runs the parent's configuration,
 * then registers one DataFieldMap per property, each pairing a property name with a column and a
 * DataTypeEnum.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.saida;

import br.com.prisanor.sinfnfe.model.notafiscal.base.DpecRecibo;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.enumerator.DataTypeEnum;

public class DpecReciboSaidaMap extends BasicPojoMap {

	protected Class getPojoClass() {
		return DpecRecibo.class;
	}

	@Override
	protected void configureMap() {
		super.configureMap();
		
		this.addField(new DataFieldMap("nempresa", "NEMPRESA", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("referencia", "REFERENCIA", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("data", "DATA", DataTypeEnum.dcDate));
		// Both data and dataStr read column DATA, one typed as a date and one as a string. The
		// extra true argument appears only on the two Str entries in this map.
		this.addField(new DataFieldMap("dataStr", "DATA", DataTypeEnum.dcString, true));
		
		this.addField(new DataFieldMap("nseqVendasCompras", "NSEQVENDAS", DataTypeEnum.dcInteger));
		
		this.addField(new DataFieldMap("dataRecebimento", "DT_RECEBIMENTO", DataTypeEnum.dcDate));
		this.addField(new DataFieldMap("dataRecebimentoStr", "DT_RECEBIMENTOSTR", DataTypeEnum.dcDate, true));
		this.addField(new DataFieldMap("horaRecebimento", "HORA_RECEBIMENTO", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("status", "STATUS", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("motivo", "MOTIVO", DataTypeEnum.dcString));
		// rejeitado and confirmado are the only boolean-typed columns in this map.
		this.addField(new DataFieldMap("rejeitado", "REJEITADO", DataTypeEnum.dcBoolean));
		this.addField(new DataFieldMap("confirmado", "CONFIRMADO", DataTypeEnum.dcBoolean));
		this.addField(new DataFieldMap("numeroRegistro", "NUM_REGISTRO", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("xmlRecibo", "XMLRECIBO", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
	}
	
}
