/*
 * BasicDAOJDBC subclass whose mapping, table-name, search and sequence-name overrides all return
 * null.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.base;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NotaFiscalReciboDAO extends BasicDAOJDBC {
	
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

	@Override
	public String getMainIDSequenceName() {
		return null;
	}
	
	
	/**
	 * Builds a new object on every call, so two calls never return the same reference and no state
	 * is shared between them.
	 */
	public static NotaFiscalReciboDAO getInstance() {
		return new NotaFiscalReciboDAO();
	}

}
