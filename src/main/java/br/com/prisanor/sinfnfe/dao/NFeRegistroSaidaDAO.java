/*
 * Reads and updates rows of the NFEREGISTROSAIDA table. getMap tells adjustObjectList how to fill
 * a RegistroSaida from result columns, and findNFeRegistroSaida uses it to load one record by ID
 * along with a computed sequence number. atualizarRegistroSaida writes a service return's status,
 * motive, protocol and justification back to a row.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.RegistroSaida;
import br.com.prisanor.sinfnfeapi.model.nferegistrosaida.NfeRegistroSaidaServRet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NFeRegistroSaidaDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "NFEREGISTROSAIDA";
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
	 * Each entry pairs a field name with a result column and its data type. NSEQREGISTROSAIDA is
	 * not a stored column: it exists only as the alias computed in findNFeRegistroSaida's query.
	 */
	private DataMap getMap () {
		
		DataMap r = new DataMap ();
		
		r.setPojoClass(RegistroSaida.class);
		
		r.addField (new DataFieldMap ("id", "ID", DataTypeEnum.dcLong));
		
		r.addField (new DataFieldMap ("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		
		r.addField (new DataFieldMap ("chave", "CHAVE", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("data_saida", "DATA", DataTypeEnum.dcDate));
		r.addField (new DataFieldMap ("hora_saida", "HORA", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("placaVeiculo", "PLACAVEICULO", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("ufVeiculo", "UFVEICULO", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("placaCarreta", "PLACACARRETA", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("ufCarreta", "UFCARRETA", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("motivo", "MOTIVO", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("nseqRegSaida", "NSEQREGISTROSAIDA", DataTypeEnum.dcLong));
		
		r.addField (new DataFieldMap ("protocolo", "PROTOCOLO", DataTypeEnum.dcString));
		
		return r;
		
	}
	
	public RegistroSaida findNFeRegistroSaida (Integer id) {
		
		if (id == null) { return null; }
		
		// The subquery counts rows with the same chave whose STATUS is 135, 408 or 113, then adds
		// one. The current row is counted too if its own status matches. For example, two matching
		// rows give NSEQREGISTROSAIDA = 3.
		String sql = " select N.*, "
					+ "(select (count(*)+1) "
					+ "from NFEREGISTROSAIDA N2 "
					+ "where N2.chave = N.chave "
					+ "and ((N2.STATUS = '135') "
					+ "or (N2.STATUS = '408') "
					+ "or (N2.STATUS = '113'))) NSEQREGISTROSAIDA"
					+ " from NFEREGISTROSAIDA N "
					+ " where ID = "+ id;
		
		try {
			
			List r = adjustObjectList(sql, getMap());
			
			// A null or empty list yields null, and when several rows come back only the first is
			// used.
			if ((r == null) || (r.size() <= 0)) {
				return null;
			}
			else {
				return (RegistroSaida) r.get(0);
			}
			
		}
		catch (Exception e) {
			
			// Errors are shown on the screen and null is returned, so callers see the same result
			// as for a missing ID.
			ExecutarNFe.getTela ().addError (e);
			
			return null;
			
		}
		
	}
	
	/**
	 * A null objRet skips the update without any error. The id is bound as a string to the ID
	 * parameter.
	 */
	public void atualizarRegistroSaida (NfeRegistroSaidaServRet objRet, String id, String xJustificativa) throws Exception {
		
		if (objRet == null) { return; }
		
		// Sem protocolo no retorno (rejeição), fica o protocolo que o registro já tinha
		String sql = " update NFEREGISTROSAIDA set STATUS  = ?, MOTIVO = ?"
					+ ", PROTOCOLO = coalesce(?, PROTOCOLO)"
					+ ", MOTIVOCANC = ? "
					+ " where ID = ?";
		
		// try-with-resources closes the statement and connection, and SQL errors propagate to the
		// caller instead of being reported on screen.
		try (Connection c = getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, objRet.getStatus());
			ps.setString(2, objRet.getMotivo());
			ps.setString(3, objRet.getNProt());
			ps.setString(4, xJustificativa);
			ps.setString(5, id);
			ps.executeUpdate();
		}
		
	}
	
	/**
	 * Each call creates a new DAO, so no instance state is shared between callers.
	 */
	public static NFeRegistroSaidaDAO getInstance () {
		
		return new NFeRegistroSaidaDAO ();
		
	}
	
}
