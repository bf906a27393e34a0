/*
 * Ties the DPEC receipt data-access base to the purchase-side table COMPRASDPECRECIBO, its row map
 * and the G_COMPRASDPECRECIBO sequence name, and adds a lookup that reloads one receipt by its ID.
 * The single-argument persist forwards to the two-argument form with true, and getInstance builds
 * a new object on each call rather than sharing one.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.entrada;

import br.com.prisanor.sinfnfe.dao.notafiscal.base.DpecReciboDAO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DpecRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.entrada.DpecReciboEntradaMap;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.pojo.BasicPojo;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.exception.NoveltyException;

public class DpecReciboEntradaDAO extends DpecReciboDAO {
	
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return new DpecReciboEntradaMap();
	}
	
	@Override
	protected String getMainTableName() {
		return "COMPRASDPECRECIBO";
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
		return "G_COMPRASDPECRECIBO";
	}
	
	public DpecRecibo findByNotaFiscalRetorno(DpecRecibo dpecRecibo) throws Exception {
		// Reloads the row whose ID matches the given receipt; DATA and DT_RECEBIMENTO are also
		// returned as 10-character text in DATASTR and DT_RECEBIMENTOSTR.
		String sql = 
				" select first 1 R.*, cast(DATA as varchar(10)) as DATASTR, cast(DT_RECEBIMENTO as varchar(10)) as DT_RECEBIMENTOSTR " +
				"  from COMPRASDPECRECIBO R " +
				"  where ID = "+dpecRecibo.getId() +
				"  order by ID desc ";
		List r = adjustObjectList(sql);
		// A null or empty result means no row has that ID, and null is returned.
		if (r != null && r.size()>0) {
			return (DpecRecibo)r.get(0);
		}
		return null;
	}
	
	
	public static DpecReciboEntradaDAO getInstance() {
		return new DpecReciboEntradaDAO();
	}
	
	@Override
	public void persist(BasicPojo pojo) throws NoveltyException {
		persist(pojo, true);
	}
	
}
