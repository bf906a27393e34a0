/*
 * Maps NFeManifestacaoDestinatarioRetorno onto the data layer. getPojoClass names the pojo class,
 * and configureMap adds thirteen DataFieldMap entries, each pairing a property name with a column
 * name and a DataTypeEnum type.
 */
package br.com.prisanor.sinfnfe.model.manifestodestinatario;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.enumerator.DataTypeEnum;

public class NFeManifestacaoDestinatarioRetornoMap extends BasicPojoMap {

	protected Class getPojoClass() {
		return NFeManifestacaoDestinatarioRetorno.class;
	}

	@Override
	protected void configureMap() {
		super.configureMap();
		
		// Only this identifier is typed dcLong. The event date goes in as dcDate, while the event
		// hour is a separate dcString column.
		addField(new DataFieldMap("idManifestacaoDest", "ID_MANIFESTACAO_DEST", DataTypeEnum.dcLong));
		// Several property names differ from their column names, such as versaoLayout,
		// descricaoEvento and protocolo, so a rename must change the matching string on the
		// correct side.
		addField(new DataFieldMap("versaoLayout", "VERSAO_LEIAUTE", DataTypeEnum.dcString));
		addField(new DataFieldMap("versaoAplicacao", "VERSAO_APLIC", DataTypeEnum.dcString));
		addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		addField(new DataFieldMap("dataEvento", "DT_EVENTO", DataTypeEnum.dcDate));
		addField(new DataFieldMap("horaEvento", "HORA_EVENTO", DataTypeEnum.dcString));
		addField(new DataFieldMap("status", "STATUS", DataTypeEnum.dcString));
		addField(new DataFieldMap("motivo", "MOTIVO", DataTypeEnum.dcString));
		addField(new DataFieldMap("tipoEvento", "TIPOEVENTO", DataTypeEnum.dcString));
		addField(new DataFieldMap("descricaoEvento", "XEVENTO", DataTypeEnum.dcString));
		addField(new DataFieldMap("protocolo", "NPROT", DataTypeEnum.dcString));
		addField(new DataFieldMap("chaveNFe", "CHAVE_NFE", DataTypeEnum.dcString));
		addField(new DataFieldMap("uf", "UF", DataTypeEnum.dcString));
		
	}

}
