/*
 * Loads the receivable installments of a sale as CReceberPagar objects. The generic DAO hooks
 * return null, so findCReceberPagar is the only working query: it builds SQL joining the sale, its
 * outgoing invoice, the receivable link, installments, receivable header and default payment
 * condition, then passes it with the DataMap from getMap to the inherited adjustObjectList.
 * getInstance returns a fresh object on each call, so no state is shared between callers.
 */
package br.com.prisanor.sinfnfe.model.creceber;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.function.JDBCFunc;
import novelty.function.UtilFunc;

public class CReceberDAO extends BasicDAOJDBC {

	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	protected String getMainTableName() {
		return "CRECEBER";
	}

	public List findCon(Object crit) throws SQLException,
			InstantiationException, IllegalAccessException {
		return null;
	}

	public List findConMap(SearchSelectionMap filterMap) throws Exception {
		return null;
	}

	public SearchMap getSearchMap() {
		return null;
	}

	/**
	 * Column names here must match the aliases in the select; nrodoc is built there as nf || '-'
	 * || nroparcela, so invoice 123 with installment 2 gives 123-2.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(CReceberPagar.class);
		r.addField(new DataFieldMap("nroDoc", "NRODOC", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("nf", "NF", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("especie", "ESPECIE", DataTypeEnum.dcString));

		r.addField(new DataFieldMap("dtVencimento", "DTVENCIMENTO", DataTypeEnum.dcDate, true));
		// Filled from cast(dtvencimento as varchar(10)); CReceberPagar parses it as yyyy-MM-dd, so
		// the cast must produce that form.
		r.addField(new DataFieldMap("dtVencimentoStr", "DTVENCIMENTOSTR", DataTypeEnum.dcString));

		r.addField(new DataFieldMap("vrPrincipal", "VRPRINCIPAL", DataTypeEnum.dcBigDecimal));
		r.addField(new DataFieldMap("nseqUnico", "NSEQUNICO", DataTypeEnum.dcLong));
		r.addField(new DataFieldMap("numeroParcela", "NROPARCELA", DataTypeEnum.dcString));
		return r;
	}

	/**
	 * Returns null, never an empty list, when nempresa is blank, data is null or no row matches;
	 * with nseqVendas null it covers every sale of that company on that date.
	 */
	public List<CReceberPagar> findCReceberPagar(String nempresa, Integer nseqVendas, Date data) throws Exception {
		if (UtilFunc.isClear(nempresa)) {
			return null;
		}

		if (data == null) {
			return null;
		}

		// Escapa aspas simples para evitar injeção de SQL
		String nempresaSql = nempresa.replace("'", "''");

		// The inner join keeps only sales with an outgoing invoice, and the filter on
		// crp.dtvencimento drops sales whose left joins found no installment.
		String sql = " select cast(crp.dtvencimento as varchar(10)) as dtvencimentostr, crp.dtvencimento, crp.vrprincipal, crp.nseqcreceberparc, crp.nsequnico, crcond.descricao, nfs.nf , crp.nroparcela, (nfs.nf || '-' || crp.nroparcela) as nrodoc  ,cr.especie from vendas v "
				+ " inner join nfsaidas nfs on nfs.nempresa = v.nempresa and nfs.referencia = v.referencia and nfs.data = v.data  and nfs.nseqvendas = v.nseqvendas "
				+ " left outer join crecebervendas crv on crv.nempresa = v.nempresa and crv.datavendas = v.data  and crv.nseqvendas = v.nseqvendas "
				+ " left outer join creceberparc crp on crp.nempresa = crv.nempresa  and crp.data = crv.datacreceber  and crp.nseqcreceber = crv.nseqcreceber "
				+ " left outer join creceber cr on cr.nempresa = crv.nempresa  and cr.data = crv.datacreceber and cr.nseqcreceber = crv.nseqcreceber "
				+ " left outer join crecebercondrecpadrao crcond  on  crcond.nempresa = v.nempresa and crcond.id = v.id_crecebercondrecpadrao "
				+ " where v.NEMPRESA =  '" + nempresaSql + "'"
				+ " and crp.dtvencimento is not null ";
		if (nseqVendas != null) {
			sql += "   and v.NSEQVENDAS = " + nseqVendas;
		}
		sql += "   and v.data = " + JDBCFunc.parseJavaDateToSqlStr(data);

		List<CReceberPagar> r = adjustObjectList(sql, getMap());
		if (r != null && r.size() > 0) {
			return r;
		}
		return null;
	}

	public static CReceberDAO getInstance() {
		return new CReceberDAO();
	}
}
