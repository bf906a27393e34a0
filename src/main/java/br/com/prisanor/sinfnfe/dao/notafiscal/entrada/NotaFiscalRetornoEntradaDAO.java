/*
 * Ties the NF-e return data-access base to the purchase-side table COMPRASNFE and the G_COMPRASNFE
 * sequence name, and finds the stored return for an invoice by matching its company, reference,
 * date and purchase sequence number. getInstance creates a new object per call.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.entrada;

import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalRetornoDAO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfe.model.notafiscal.entrada.NotaFiscalRetornoEntradaMap;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.function.DateTimeUtil;

public class NotaFiscalRetornoEntradaDAO extends NotaFiscalRetornoDAO {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return new NotaFiscalRetornoEntradaMap();
	}
	
	@Override
	protected String getMainTableName() {
		return "COMPRASNFE";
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
		return "G_COMPRASNFE";
	}
	
	
	@Override
	public NotaFiscalRetorno findByNotaFiscal(NotaFiscal nf) throws Exception {
		// Each single quote in the text values is doubled before quoting, so a reference A'B
		// becomes 'A''B'. The date literal comes from DateTimeUtil, and the value from
		// getNseqVendasCompras is inserted as is. With first 1 and order by ID desc, the highest
		// ID wins when several rows share all four values.
		String sql = 
				" select first 1 R.*, cast(DATA as varchar(10)) as DATASTR, cast(DT_RECEBIMENTO as varchar(10)) as DT_RECEBIMENTOSTR " +
						"  from COMPRASNFE R " +
						"  where NEMPRESA = '"+String.valueOf(nf.getNempresa()).replace("'", "''")+"'" +
						"    and REFERENCIA = '"+String.valueOf(nf.getReferencia()).replace("'", "''")+"'" +
						"    and DATA = "+DateTimeUtil.getInstance().parseDateToStrSQL(nf.getData()) +
						"    and NSEQCOMPRAS = "+nf.getNseqVendasCompras() +
						"  order by ID desc ";
		List r = adjustObjectList(sql);
		// Null is returned when nothing matches.
		if (r != null && r.size()>0) {
			return (NotaFiscalRetorno)r.get(0);
		}
		return null;
	}
	
	
	public static NotaFiscalRetornoEntradaDAO getInstance() {
		return new NotaFiscalRetornoEntradaDAO();
	}
	
}
