/*
 * Declares how NFeManifestacaoDestinatario is mapped for the BasicPojoMap data layer. getPojoClass
 * names the pojo class, and configureMap registers one DataFieldMap per persisted property, each
 * pairing a property name with a column name and a DataTypeEnum type.
 */
package br.com.prisanor.sinfnfe.model.manifestodestinatario;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.enumerator.DataTypeEnum;

public class NFeManifestacaoDestinatarioMap extends BasicPojoMap {

	protected Class getPojoClass() {
		return NFeManifestacaoDestinatario.class;
	}
	
	@Override
	protected void configureMap() {
		// The superclass setup runs first, so these thirteen fields are added after whatever setup
		// it performs.
		super.configureMap();
		
		addField(new DataFieldMap("nempresa", "NEMPRESA", DataTypeEnum.dcString));
		// Here and on the situacaoManifestacaoDest entry the property string and the column string
		// differ, so a rename must update each string on its own side.
		addField(new DataFieldMap("nsecompras", "NSEQCOMPRAS", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("chave", "CHAVE", DataTypeEnum.dcString));
		addField(new DataFieldMap("serie", "SERIE", DataTypeEnum.dcString));
		addField(new DataFieldMap("numeroNFe", "NUMERONFE", DataTypeEnum.dcString));
		addField(new DataFieldMap("cnpjEmitente", "CNPJEMITENTE", DataTypeEnum.dcString));
		addField(new DataFieldMap("razaoEmitente", "RAZAOEMITENTE", DataTypeEnum.dcString));
		addField(new DataFieldMap("dataEmissao", "DATAEMISSAO", DataTypeEnum.dcDate));
		addField(new DataFieldMap("valorTotal", "VALORTOTAL", DataTypeEnum.dcBigDecimal));
		addField(new DataFieldMap("situacaoNFe", "SITUACAONFE", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("situacaoManifestacaoDest", "SITUACAOMANIFESTACAO", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("programa", "PROGRAMA", DataTypeEnum.dcString));
		
	}

}
