/*
 * Maps NFeConsultaDestinatario properties to column names and types for the novelty data layer:
 * each addField pairs a property name, a column name and a DataTypeEnum.
 */
package br.com.prisanor.sinfnfe.model;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.enumerator.DataTypeEnum;

public class NFeConsultaDestinatarioMap extends BasicPojoMap {
			
	@Override
	protected Class getPojoClass() {
		return NFeConsultaDestinatario.class;
	}	

	@Override
	protected void configureMap() {
		// The base mappings are registered first. The property nsu maps to column CONSULTANSU
		// rather than a column of the same name, so renaming either side breaks the mapping.
		super.configureMap();
		addField(new DataFieldMap("cnpjEmpresa", "CNPJEMPRESA", DataTypeEnum.dcString));
		addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("indicadorNFe", "INDICADORNFE", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("indicadorEmitente", "INDICADOREMITENTE", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("nsu", "CONSULTANSU", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("programa", "PROGRAMA", DataTypeEnum.dcString));
	}
	
}
