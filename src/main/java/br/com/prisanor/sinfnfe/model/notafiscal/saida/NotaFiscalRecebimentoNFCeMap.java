/*
 * Binds the four NotaFiscalRecebimentoNFCe properties to their columns after the parent
 * configureMap has run. The two money values are typed as dcBigDecimal and the payment method code
 * as dcInteger.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.saida;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.enumerator.DataTypeEnum;

public class NotaFiscalRecebimentoNFCeMap extends BasicPojoMap {

	protected Class getPojoClass() {
		return NotaFiscalRecebimentoNFCe.class;
	}

	@Override
	protected void configureMap() {
		super.configureMap();

		this.addField(new DataFieldMap("descricao", "DESCRICAO", DataTypeEnum.dcString));
		this.addField(new DataFieldMap("meioRecebimentoNFCe", "MEIO_RECEBIMENTO_NFCE", DataTypeEnum.dcInteger));
		this.addField(new DataFieldMap("valor", "VALOR", DataTypeEnum.dcBigDecimal));
		this.addField(new DataFieldMap("valorTroco", "VALOR_TROCO", DataTypeEnum.dcBigDecimal));
	}
	
}
