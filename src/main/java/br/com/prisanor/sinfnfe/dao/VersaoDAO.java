/*
 * Reads the version number stored for a named system in the VERSOES table.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.function.UtilFunc;

public class VersaoDAO extends BasicDAOJDBC {
	
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "VERSOES";
	}
	
	@Override
	public List findCon(Object crit) throws SQLException, InstantiationException, IllegalAccessException { return null; }

	@Override
	public List findConMap(SearchSelectionMap filterMap) throws Exception { return null; }

	@Override
	public SearchMap getSearchMap() {
		return null;
	}
	
	/**
	 * A blank name, as judged by UtilFunc.isClear, returns null without a query. Otherwise the
	 * VERSAO column is read through adjustObjectUnique and cast to BigDecimal. Unlike the other
	 * finders in these DAOs, this method does not catch exceptions, so they propagate to the
	 * caller.
	 */
	public BigDecimal findVersao (String sistema) throws Exception {
		
		if (UtilFunc.isClear(sistema)) { return null; }
		
		String sql = " select VERSAO from VERSOES where SISTEMA = '"+ sistema +"'";
		
		return (BigDecimal) adjustObjectUnique (sql, "VERSAO", DataTypeEnum.dcBigDecimal);
		
	}

	public static VersaoDAO getInstance () {
		
		return new VersaoDAO ();
		
	}

}
