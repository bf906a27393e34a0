/*
 * Fetches the next lot number by reading RPROXNRO from GEN_PROXID called with 'G_NFE_LOTE'. The
 * value is read as dcLong and cast to Long. If an exception is raised, it goes to addError on
 * ExecutarNFe.getTela() and null is returned.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class FuncDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return null;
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
	
	
	public Long findProxIDLoteNFe() {
		String sql = " select RPROXNRO from GEN_PROXID ('G_NFE_LOTE') ";
		try {
			return (Long) adjustObjectUnique(sql, "RPROXNRO", DataTypeEnum.dcLong);
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
		} 
		return null;		
	}
	
	public static FuncDAO getInstance() {
		return new FuncDAO();
	}

}
