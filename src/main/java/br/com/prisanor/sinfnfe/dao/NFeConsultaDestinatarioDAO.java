/*
 * Data access for the NFE_CONSULTA_DESTINATARIO table on top of BasicDAOJDBC.
 * NFeConsultaDestinatarioMap supplies the row mapping, and the class's own operation writes the
 * last NSU of one row. getInstance builds a new DAO on each call, so callers share no state
 * through it.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.model.NFeConsultaDestinatarioMap;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NFeConsultaDestinatarioDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return new NFeConsultaDestinatarioMap ();
	}

	@Override
	protected String getMainTableName() {
		return "NFE_CONSULTA_DESTINATARIO";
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
	 * Builds an UPDATE with both values inlined and hands it to the inherited executeSQL. A null
	 * id returns without touching the database. A null ultimoNSU is written into the SQL as the
	 * text null, so it sets ULTIMONSU to NULL.
	 */
	public void atualizarNSU (Integer id, Integer ultimoNSU) throws Exception {
		
		if (id == null) {
			return;
		}
		
		String sql = " update NFE_CONSULTA_DESTINATARIO set ULTIMONSU = "+ultimoNSU+" where id = " + id;
		
		executeSQL(sql);
		
	}
	
	public static NFeConsultaDestinatarioDAO getInstance () {
		
		return new NFeConsultaDestinatarioDAO ();
		
	}

}
