/*
 * Binds the properties of a NotaFiscalRecibo bean to column names and data types, in the same
 * pattern as the DPEC receipt map: getPojoClass names the bean, and configureMap registers one
 * DataFieldMap per property after the parent's configuration. Beyond the company, reference and
 * date keys, it covers the layout and application versions, the receipt date, time, status and
 * reason, nProt and digVal, the NF-e access key, three boolean flags and uf.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.saida;

import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRecibo;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.enumerator.DataTypeEnum;

public class NotaFiscalReciboSaidaMap extends BasicPojoMap {

	protected Class getPojoClass() {
		return NotaFiscalRecibo.class;
	}

	@Override
	protected void configureMap() {
		super.configureMap();
		
		// idVendasComprasNFe is the only dcLong column in this map.
		this.addField(new DataFieldMap("idVendasComprasNFe", "ID_VENDASNFE", DataTypeEnum.dcLong));
		this.addField(new DataFieldMap("nempresa", "NEMPRESA", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("referencia", "REFERENCIA", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("data", "DATA", DataTypeEnum.dcDate));
		// Unlike the DPEC receipt map, dataStr here reads its own column DATASTR rather than
		// sharing DATA. The true argument appears only on the two Str entries.
		this.addField(new DataFieldMap("dataStr", "DATASTR", DataTypeEnum.dcString, true));
		this.addField(new DataFieldMap("nseqVendasCompras", "NSEQVENDAS", DataTypeEnum.dcInteger));
		
		this.addField(new DataFieldMap("versaoLeiaute", "VERSAO_LEIAUTE", DataTypeEnum.dcBigDecimal));
		this.addField(new DataFieldMap("versaoAplic", "VERSAO_APLIC", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		
		this.addField(new DataFieldMap("dataRecebimento", "DT_RECEBIMENTO", DataTypeEnum.dcDate));
		this.addField(new DataFieldMap("dataRecebimentoStr", "DT_RECEBIMENTOSTR", DataTypeEnum.dcString, true));
		this.addField(new DataFieldMap("horaRecebimento", "HORA_RECEBIMENTO", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("status", "STATUS", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("motivo", "MOTIVO", DataTypeEnum.dcString));
		
		this.addField(new DataFieldMap("nProt", "NPROT", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("digVal", "DIGVAL", DataTypeEnum.dcString));
		
		this.addField(new DataFieldMap("chaveNFe", "CHAVE_NFE", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("rejeitado", "REJEITADO", DataTypeEnum.dcBoolean));
		this.addField(new DataFieldMap("confirmado", "CONFIRMADO", DataTypeEnum.dcBoolean));
		this.addField(new DataFieldMap("cancelado", "CANCELADO", DataTypeEnum.dcBoolean));
		
		this.addField(new DataFieldMap("uf", "UF", DataTypeEnum.dcString));
	}
	
}
