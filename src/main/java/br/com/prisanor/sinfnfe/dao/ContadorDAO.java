/*
 * Lists the accountants of a company who are allowed to download NF-e documents, reading them from
 * the contador table. findContadoresAutorizados filters by NEMPRESA and AUTORIZADO_DOWNLOAD_NFE =
 * 'T'. It maps NOME, CPF and CNPJ into Contador objects through getMap and returns them.
 * getInstance hands out one lazily created instance.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.Contador;

import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;

public class ContadorDAO extends BasicDAOJDBC {
	private static ContadorDAO instance;

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "contador";
	}

	@Override
	public List findCon(Object o) throws Exception {
		return null;
	}

	@Override
	public SearchMap getSearchMap() {
		return null;
	}

	/**
	 * Covers only the three columns that the query selects.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(Contador.class);
		r.addField(new DataFieldMap("nome", "NOME", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cpf", "CPF", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cnpj", "CNPJ", DataTypeEnum.dcString));
		return r;
	}
	
	// Duplica aspas simples para uso seguro em literais SQL
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public List<Contador> findContadoresAutorizados(String nempresa) {
		String sql = " select nome, cpf, cnpj "
			+ " from contador "
			+ " where nempresa = '" +  escapeSql(nempresa) + "'"
			+ "  and AUTORIZADO_DOWNLOAD_NFE = 'T'";
		
		try {
			// The list comes straight from adjustObjectList. On an exception the error is shown on
			// the ExecutarNFe screen and null is returned instead of an empty list.
			return adjustObjectList(sql, getMap());
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
			return null;
		}
	}
	
	public static ContadorDAO getInstance() {
		if (instance == null)
			instance = new ContadorDAO();
		return instance;
	}
}
