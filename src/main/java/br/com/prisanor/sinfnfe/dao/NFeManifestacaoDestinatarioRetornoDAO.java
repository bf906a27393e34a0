/*
 * Gives BasicDAOJDBC the mapping, the table NFE_MANIFESTACAO_DEST_RECIBO and the id sequence
 * G_SEQ_IDS for manifestation return records, and adds no queries of its own. All reads and writes
 * go through the inherited methods. getInstance builds a new DAO per call.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.model.manifestodestinatario.NFeManifestacaoDestinatarioRetornoMap;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NFeManifestacaoDestinatarioRetornoDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return new NFeManifestacaoDestinatarioRetornoMap ();
	}

	@Override
	protected String getMainTableName() {
		return "NFE_MANIFESTACAO_DEST_RECIBO";
	}

	@Override
	public List findCon(Object crit) throws SQLException, InstantiationException, IllegalAccessException {
		return null;
	}

	/**
	 * Names the same G_SEQ_IDS sequence as NFeManifestacaoDestinatarioDAO, so ids for both tables
	 * are drawn from one sequence.
	 */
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

	public static NFeManifestacaoDestinatarioRetornoDAO getInstance () {
		
		return new NFeManifestacaoDestinatarioRetornoDAO ();
		
	}
	
}
