/*
 * Subclass of BasicDAOJDBC whose conectar method checks that a connection can be opened: it gets
 * one through the inherited getConnectionEx and closes it at once. The overridden mapping,
 * table-name and search methods all return null.
 */
package br.com.prisanor.sinfnfe.dao.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.exception.NoveltyException;

public class BasicDAOJDBCTeste extends BasicDAOJDBC {
	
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

	public void conectar() throws SQLException, NoveltyException {
		// A failure to open propagates as SQLException or NoveltyException, and close is reached
		// only when this call returns normally.
		Connection c = getConnectionEx();
		c.close();
	}
	
	public static BasicDAOJDBCTeste getInstance() {
		// Builds a new object on every call; nothing is cached.
		return new BasicDAOJDBCTeste();
	}
}
