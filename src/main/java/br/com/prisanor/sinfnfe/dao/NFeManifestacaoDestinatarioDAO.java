/*
 * Maintains NFE_MANIFESTACAO_DEST rows through BasicDAOJDBC. NFeManifestacaoDestinatarioMap
 * describes the row and new ids come from the G_SEQ_IDS sequence. One method rewrites the
 * manifestation status of a row by id, and another tells whether an access key is already stored.
 * getInstance returns a new DAO each time.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.manifestodestinatario.NFeManifestacaoDestinatarioMap;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NFeManifestacaoDestinatarioDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return new NFeManifestacaoDestinatarioMap ();
	}

	@Override
	protected String getMainTableName() {
		return "NFE_MANIFESTACAO_DEST";
	}

	@Override
	public List findCon(Object crit) throws SQLException, InstantiationException, IllegalAccessException {
		return null;
	}

	@Override
	public String getMainIDSequenceName() {
		return "G_SEQ_IDS";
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
	 * A null id skips the update entirely. A null manifestacaoRet is written into the SQL as null
	 * and so sets SITUACAOMANIFESTACAO to NULL.
	 */
	public void atualizarSituacaoManifestacao (Integer manifestacaoRet, Integer id) throws Exception {
		
		if (id == null) {
			return;
		}
		
		String sql = " update NFE_MANIFESTACAO_DEST set SITUACAOMANIFESTACAO = "+ manifestacaoRet +" where id = " + id;
		
		executeSQL(sql);
		
	}
	
	/**
	 * Returns true when the query yields at least one row for the key. A query failure is reported
	 * to ExecutarNFe.getTela().addError and answered with false, which reads the same as an absent
	 * key.
	 */
	public boolean existeNFeByChave (String chave) throws Exception {
		
		String sql = " select * from NFE_MANIFESTACAO_DEST where chave= '"+ chave +"'";
		
		try {
			
			List r = adjustObjectList(sql);
			
			if ((r == null) || (r.size() <= 0)) {
				return false;
			}
			else {
				return true;
			}
			
		}
		catch (Exception e) {
			
			ExecutarNFe.getTela ().addError (e);
			
			return false;
			
		}
		
	}

	public static NFeManifestacaoDestinatarioDAO getInstance () {
		
		return new NFeManifestacaoDestinatarioDAO ();
		
	}
	
}
