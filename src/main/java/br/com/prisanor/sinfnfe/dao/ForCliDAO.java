/*
 * Loads one customer or supplier record as a ForCli, taking its address data from a chosen row of
 * FORCLI_HISTORICO rather than from FORCLI itself. findForCli builds one SQL query that joins the
 * history row to city and state lookups twice: once for the main address and once for the delivery
 * address. getMap then maps each result column onto a ForCli property, so every alias in that
 * query must match a column name in the map. Of the base-class hooks, only getMainTableName
 * returns a value; the other hooks return null.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.ForCli;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.function.UtilFunc;

public class ForCliDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "forcli";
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
	 * Builds the column-to-property map used by findForCli. CODIGO_UF_IBGE, CODIGO_CIDADE_IBGE,
	 * UF, EXTERIOR, CIDADE, EMAIL_ENVIO_DFE and the *_ENTREGA aliases come from the joins and
	 * aliases in that query. The remaining columns can only come from FH.*, so renaming a column
	 * in FORCLI_HISTORICO or a query alias means changing the matching name here. A new map is
	 * built on every call.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(ForCli.class);
		
		r.addField(new DataFieldMap("nempresa","NEMPRESA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("nforcli","NFORCLI", DataTypeEnum.dcInteger));
		
		r.addField(new DataFieldMap("razaoSocial","RSOCIAL", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codigoUFIBGE","CODIGO_UF_IBGE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("bairro","BAIRRO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cep","CEP", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codigoCidadeIBGE","CODIGO_CIDADE_IBGE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("logradouro","ENDERECO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("numero","NUMERO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("complemento","COMPLEMENTO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cidade","CIDADE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("telefone","TEL1", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cnpjCpf","CNPJ", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("ie","IE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codCidade","CODCIDADE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("uf","UF", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codSuframa","CODSUFRAMA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codAlvara","CODALVARA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("tare","TARE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("email","EMAIL", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("emailEnvioDFe","EMAIL_ENVIO_DFE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("exterior","EXTERIOR", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("geraCredito","GERACREDICMS", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("idenficacaoEstrangeiro","IDENTIFICACAO_ESTRANGEIRO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("ufEntrega","UF_ENTREGA", DataTypeEnum.dcString));
		
		// Delivery-address fields. Their city and state columns come through the separate CE and
		// UE joins.
		r.addField(new DataFieldMap("bairroEntrega","ENT_BAIRRO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cepEntrega","ENT_CEP", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codigoCidadeIBGEEntrega","CODIGO_CIDADE_IBGE_ENTREGA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("logradouroEntrega","ENT_ENDERECO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("numeroEntrega","ENT_NUMERO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("complementoEntrega","ENT_COMPLEMENTO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cidadeEntrega","CIDADE_ENTREGA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("exteriorEntrega","EXTERIOR_ENTREGA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cnpjCpfEntrega","ENT_CNPJ", DataTypeEnum.dcString));
		
		return r;
	}
	
	
	/**
	 * Returns null without querying when UtilFunc.isClear reports nempresa, or when nforcli or
	 * idForcliHistorico is null. All three values are needed to form the WHERE clause.
	 */
	public ForCli findForCli(String nempresa, Integer nforcli, Long idForcliHistorico) {
		if ((UtilFunc.isClear(nempresa)) ||
			(nforcli == null) ||
			(idForcliHistorico == null)) {
			return null;
		}
		
		// The address joins are left outer joins, so the row is still returned when a city code or
		// state has no match; the joined fields are then null. Single quotes in nempresa are
		// doubled so the value stays one SQL string literal, for example A'B becomes 'A''B'. The
		// two numbers are appended as they are.
		String sql = new StringBuilder()
			.append(" select FH.*, T.EMAIL_ENVIO_DFE,  U.UF, U.EXTERIOR, U.CODIGO_IBGE CODIGO_UF_IBGE, C.CODIGO_IBGE CODIGO_CIDADE_IBGE, C.CIDADE,  UE.UF UF_ENTREGA, UE.EXTERIOR EXTERIOR_ENTREGA, CE.CODIGO_IBGE CODIGO_CIDADE_IBGE_ENTREGA, CE.CIDADE CIDADE_ENTREGA ")
			.append("    from FORCLI T ")
			.append("   inner join FORCLI_HISTORICO FH ")
			.append("      on FH.NEMPRESA = T.NEMPRESA ")
			.append("     and FH.NFORCLI = T.NFORCLI ")
			.append("    left outer join CIDADES C ")
			.append("         on C.CODCIDADE = FH.CODCIDADE ")
			.append(" left outer join UFS U  ")
			.append("   on U.UF = C.UF ")
			.append(" left outer join CIDADES CE ")
			.append("         on CE.CODCIDADE = FH.ENT_CODCIDADE ") // entrega
			.append(" left outer join UFS UE  ") // entrega
			.append("   on UE.UF = CE.UF ") // entrega
			.append(" where T.NEMPRESA =  '").append(nempresa.replace("'", "''")).append("'")
			.append("   and T.NFORCLI = ").append(nforcli)
			.append("   and FH.ID =  ").append(idForcliHistorico)
		.toString();
	
		try {
			// Only the first mapped row is used, and an empty or null list yields null. If an
			// exception is raised, it is passed to addError on ExecutarNFe.getTela(), and null is
			// returned in that case as well.
			List r = adjustObjectList(sql, getMap());
			if ((r != null) &&
			    (r.size() > 0)) {
				return (ForCli) r.get(0);
			}
			return null;
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
		}
		return null;
	}
	
	/**
	 * Each call builds a new ForCliDAO; the class keeps no shared state.
	 */
	public static ForCliDAO getInstance() {
		return new ForCliDAO();
	}

}
