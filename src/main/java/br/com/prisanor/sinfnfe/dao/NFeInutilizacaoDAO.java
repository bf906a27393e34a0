/*
 * Reads and cleans up NFEINUTILIZACAO records through BasicDAOJDBC, with NFeInutilizacaoMap as the
 * main row mapping. findByID loads one record and also returns its DATA column as text.
 * removerNotasPentenderInutilizadas runs a stored procedure over a note range taken from an
 * NFeInutilizacao. Each getInstance call returns a fresh DAO.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.NFeInutilizacao;
import br.com.prisanor.sinfnfe.model.NFeInutilizacaoMap;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NFeInutilizacaoDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return new NFeInutilizacaoMap();
	}

	@Override
	protected String getMainTableName() {
		return "NFEINUTILIZACAO";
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
	 * Adds DATASTR, DATA cast to varchar(10), next to the table columns, and uses only the first
	 * row. Returns null for a null id, for no row and for a failure. A failure is only reported
	 * through ExecutarNFe.getTela().addError, so callers cannot tell it apart from a missing row.
	 */
	@Override
	public NFeInutilizacao findByID(Long id) throws Exception {
		
		if (id == null) { return null; }
		
		String sql = " select i.*, cast(DATA as varchar(10)) as DATASTR from NFEINUTILIZACAO i  where id = " + id;
		
		try {
			
			List r = adjustObjectList(sql);
			
			if ((r == null) || (r.size() <= 0)) {
				return null;
			}
			else {
				return (NFeInutilizacao) r.get(0);
			}
			
		}
		catch (Exception e) {
			
			ExecutarNFe.getTela ().addError (e);
			
			return null;
			
		}
		
	}
	
	/**
	 * Passes company, environment, model, series and first and last note number to the procedure
	 * remover_notas_inut_pendentes. Every argument except the environment is quoted as text. A
	 * null inutilizacao throws NullPointerException before any SQL is sent.
	 */
	public void removerNotasPentenderInutilizadas (NFeInutilizacao inutilizacao) throws Exception {
		
		String sql = " execute procedure remover_notas_inut_pendentes '"+ inutilizacao.getNempresa() +"',"+ inutilizacao.getAmbiente() +","
						+ "'"+ inutilizacao.getModelo() +"',"
						+ "'"+ inutilizacao.getSerie() +"', "
						+ "'"+ inutilizacao.getNfInicial() +"',"
						+ "'"+ inutilizacao.getNfFinal() +"'";
		
		executeSQL(sql);
		
	}
	
	public static NFeInutilizacaoDAO getInstance () {
		
		return new NFeInutilizacaoDAO();
		
	}

}
