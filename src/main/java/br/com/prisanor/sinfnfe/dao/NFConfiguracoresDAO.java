/*
 * Loads the NFCONFIGURACOES row for one company into an NFConfiguracoes object, mapping only the
 * product-description truncation flag. The last result stays in static fields, so repeated lookups
 * for the same company skip the query.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.NFConfiguracoes;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NFConfiguracoresDAO extends BasicDAOJDBC {
	
	private static NFConfiguracoresDAO instance;
	/**
	 * Shared by all instances, together with the company key it was loaded for.
	 */
	private static NFConfiguracoes nfconfig;
	private static String nempresaConfig;

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "NFCONFIGURACOES";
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
	
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(NFConfiguracoes.class);
		
		r.addField(new DataFieldMap("truncarDescricaoProduto", "TRUNCAR_DESCRICAO_PRODUTO_NFE", DataTypeEnum.dcBoolean));
		
		return r;
	}
	
	public NFConfiguracoes findNFConfiguracoes(String nempresa) {
		// String.valueOf turns a null company into the text "null", which is then compared and
		// queried as such.
		if (nfconfig != null && String.valueOf(nempresa).equals(nempresaConfig)) 
			return nfconfig;
		
		String sql = 
			" select * " +
			"   from NFCONFIGURACOES " +
			"  where NEMPRESA = '" + String.valueOf(nempresa).replace("'", "''") + "'";
		
		try {
			List r = adjustObjectList(sql, getMap());
			// Only the first row is used; with no row the cache stays unchanged and null is
			// returned.
			if ((r != null) &&
				(r.size() > 0)) {
				nfconfig = (NFConfiguracoes) r.get(0);
				nempresaConfig = String.valueOf(nempresa);
				return nfconfig; 
			}
		} catch (Exception e) {
			// Errors go to the screen and the method returns null.
			ExecutarNFe.getTela().addError(e);
		}
		return null;
	}
	
	public static NFConfiguracoresDAO getInstance() {
		if (instance == null) {
			instance = new NFConfiguracoresDAO();
		}
		return instance;
	}
	
}
