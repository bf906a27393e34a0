/*
 * Persists DPEC receipts. persist writes the receipt XML to disk when the receipt is confirmed,
 * then saves the record on a fresh connection, committing on success and rolling back on failure.
 * A file-write failure does not stop the database save; it is held and thrown only after the save
 * succeeds. A database failure is thrown at once and replaces it. The constructor stores each new
 * object in a static field, so getInstance returns the most recently built instance, or null
 * before one exists.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.base;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DpecRecibo;
import br.com.prisanor.sinfnfeapi.model.Parametro;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.pojo.BasicPojo;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.exception.NoveltyException;

public abstract class DpecReciboDAO extends BasicDAOJDBC {

	private static DpecReciboDAO instance;

	public DpecReciboDAO() {
		instance = this;
	}
		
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
	
	public static DpecReciboDAO getInstance() {
		return instance;
	}
	
	@Override
	public void persist(BasicPojo pojo, boolean persistRetorno) throws NoveltyException {
		// An argument that is not a DpecRecibo throws ClassCastException here, before any file or
		// database work.
		DpecRecibo dpr = (DpecRecibo) pojo;
		
		NoveltyException noveltyException = null;
		try {
			if (dpr.isConfirmado()) {
				// The path is the folder text joined to the number with no separator added, so
				// folder "dpec/" and number 123 give "dpec/123-ret-dpec.xml".
				FuncoesIO.saveStringAsFile(dpr.getXmlRecibo(), Parametro.getPastaNFeXMLDpec() + dpr.getNumeroRegistro() + "-ret-dpec.xml");
			}			
		} catch (FileNotFoundException fileException) {
			noveltyException = new NoveltyException("Falha gravando arquivos XMLs de recibo\r\nErro:\r\n    " + fileException.getMessage());
		}				

		Connection c = null;
		try {
			c = createConnection();
			super.persist(dpr, c);
			commitAutoRollback(c);
		} catch (Exception e) {
			if (c != null) {
				try {
					c.rollback();
				} catch (Exception rollbackException) {
					// falha no rollback é ignorada; o erro original é propagado
				}
			}
			// Only the message is carried over; the original exception type and stack trace are
			// lost.
			throw new NoveltyException(e.getMessage());
		}
		
		if (noveltyException != null) {
			throw noveltyException;
		}
	}
}
