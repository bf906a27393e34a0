/*
 * BasicDAOJDBC subclass whose mapping, table-name, search and sequence-name overrides return null.
 * findByNotaFiscal returns null for any argument, so callers must handle a null result. persist
 * adds nothing to the inherited behaviour.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.base;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.pojo.BasicPojo;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NotaFiscalRetornoDAO extends BasicDAOJDBC {
	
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
	 * Builds a new object on every call.
	 */
	public static NotaFiscalRetornoDAO getInstance() {
		return new NotaFiscalRetornoDAO();
	}
	
	public NotaFiscalRetorno findByNotaFiscal(NotaFiscal nf) throws Exception {
		return null;
	}

	@Override
	public void persist(BasicPojo pojo) throws Exception {
		// Passes the object straight to BasicDAOJDBC.persist, so any exception raised there
		// reaches the caller unchanged.
		super.persist(pojo);
	}
	
}
