/*
 * Reads the NFC-e CSC identifier and code for a company from PDVCONFIGURACOES and keeps the first
 * matching row in a static field, so the database is queried until a row is found and not again
 * afterwards. The query hooks inherited from BasicDAOJDBC return null, and findConfigPDV is the
 * only read.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.ConfigPDV;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class ConfigPDVDAO extends BasicDAOJDBC {
	private static ConfigPDVDAO instance;
	// Cache da configuração do PDV
	private static ConfigPDV configPDV;
		
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "PDVCONFIGURACOES";
	}

	@Override
	public List findCon(Object crit) throws SQLException, InstantiationException, IllegalAccessException {
		return null;
	}

	@Override
	public List findConMap(SearchSelectionMap filterMap) throws Exception {
		return null;
	}

	@Override
	public SearchMap getSearchMap() {
		return null;
	}
	
	/**
	 * Only idCSC and codigoCSC are filled from the columns returned by select *.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(ConfigPDV.class);
		r.addField(new DataFieldMap("idCSC", "IDENTIFICACAO_CSC_NFCE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codigoCSC", "CODIGO_CSC_NFCE", DataTypeEnum.dcString));
		
		return r;
	}
	
	// Duplica aspas simples para uso seguro em literais SQL
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	// Obter configuração no banco de dados
	public ConfigPDV findConfigPDV(String nempresa) {
		
		// Once a row is cached it is returned for any nempresa passed in; a null result is not
		// cached, so a missing row is looked up again on every call.
		if (ConfigPDVDAO.configPDV != null)
			return configPDV;
		
		String sql = " select * from PDVCONFIGURACOES "
			+ " where NEMPRESA = '" +  escapeSql(nempresa) + "'";
			
		try {
			List r = adjustObjectList(sql, getMap());
			if (r != null) {
				if (r.size() > 0) {
					ConfigPDVDAO.configPDV = (ConfigPDV) r.get(0);
					return ConfigPDVDAO.configPDV;
				} else
					return null;
			} else
				return null;
		} catch (Exception e) {
			// Errors go to the screen and come back as null, the same value as a missing row.
			ExecutarNFe.getTela().addError(e);
			return null;
		}
	}
	
	/**
	 * Created on the first call and shared by all later ones.
	 */
	public static ConfigPDVDAO getInstance() {
		if (instance == null)
			instance = new ConfigPDVDAO();
		return instance;
	}
}
