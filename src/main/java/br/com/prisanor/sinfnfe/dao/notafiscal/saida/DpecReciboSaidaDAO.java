/*
 * Ties the DPEC receipt data-access base to the sales-side table VENDASDPECRECIBO, its row map and
 * the G_VENDASDPECRECIBO sequence name, and adds a lookup that reloads one receipt by its ID. The
 * single-argument persist forwards to the two-argument form with true, and getInstance returns a
 * new object on each call.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.saida;

import br.com.prisanor.sinfnfe.dao.notafiscal.base.DpecReciboDAO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DpecRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.saida.DpecReciboSaidaMap;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.pojo.BasicPojo;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.exception.NoveltyException;

public class DpecReciboSaidaDAO extends DpecReciboDAO {
	
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return new DpecReciboSaidaMap();
	}
	
	@Override
	protected String getMainTableName() {
		return "VENDASDPECRECIBO";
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
		return "G_VENDASDPECRECIBO";
	}
	
	public DpecRecibo findByNotaFiscalRetorno(DpecRecibo dpecRecibo) throws Exception {
		// Selects the row with the given receipt's ID, adding DATA and DT_RECEBIMENTO as
		// 10-character text columns DATASTR and DT_RECEBIMENTOSTR.
		String sql = 
				" select first 1 R.*, cast(DATA as varchar(10)) as DATASTR, cast(DT_RECEBIMENTO as varchar(10)) as DT_RECEBIMENTOSTR " +
				"  from VENDASDPECRECIBO R " +
				"  where ID = "+dpecRecibo.getId() +
				"  order by ID desc ";
		List r = adjustObjectList(sql);
		// When the list is null or empty, no receipt has that ID and null is returned.
		if (r != null && r.size()>0) {
			return (DpecRecibo)r.get(0);
		}
		return null;
	}
	
	
	public static DpecReciboSaidaDAO getInstance() {
		return new DpecReciboSaidaDAO();
	}
	
	@Override
	public void persist(BasicPojo pojo) throws NoveltyException {
		persist(pojo, true);
	}
	
}
