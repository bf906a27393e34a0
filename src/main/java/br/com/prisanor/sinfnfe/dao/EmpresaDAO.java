/*
 * Loads company data for fiscal documents with SQL built by string concatenation and mapped onto
 * Empresa or EmpresaInscEstST by DataMap definitions. findEmpresa reads the current EMPRESAS row,
 * or with an id a row of EMPRESAS_HISTORICO, joined to CIDADES and UFS for city name, state and
 * IBGE codes. findEmpresaIEST lists the company's tax-substitute state registrations, and
 * isConfigECF checks whether a PDV configuration exists. A blank company code returns null without
 * querying, and the inherited search hooks return null.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.model.Empresa;
import br.com.prisanor.sinfnfe.model.EmpresaInscEstST;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.exception.NoveltyException;
import novelty.function.UtilFunc;

public class EmpresaDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "empresas";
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
	 * Each DataFieldMap pairs an Empresa property with a result column and its type; the aliases
	 * CODIGO_UF_IBGE and CODIGO_CIDADE_IBGE in the queries keep the IBGE codes of UFS and CIDADES
	 * in separate columns so each reaches its own property.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(Empresa.class);
		r.addField(new DataFieldMap("nempresa", "NEMPRESA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codCidade", "F_CODCIDADE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("uf", "UF", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codigoUFIBGE", "CODIGO_UF_IBGE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("vrIcmsPercCredito", "ALIQUOTASIMPLESNACIONAL", DataTypeEnum.dcBigDecimal));
		r.addField(new DataFieldMap("repasseCredICMSComoDesconto", "REPASSECREDICMSCOMODESCONTO", DataTypeEnum.dcString));
		
		r.addField(new DataFieldMap("bairro", "F_BAIRRO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cep", "F_CEP", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("codigoCidadeIBGE", "CODIGO_CIDADE_IBGE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("logradouro", "F_ENDERECO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("numero", "F_NUMERO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("complemento", "F_COMPLEMENTO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cidade", "CIDADE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("telefone", "F_TEL1", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cnpjCpf", "F_CNPJ", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("ie", "F_IE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("razaoSocial", "F_RSOCIAL", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("inscricaoMunicipal", "F_INSCMUNICIPAL", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("ieSubsititutoTributario", "IESUBSTITUTOTRIB", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("cnaeFiscal", "CNAEFISCAL", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("simplesNacional", "SIMPLESNACIONAL", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("tipoDescNfProd", "TIPODESCNFPROD", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("vrIcmsPercCredito", "ALIQUOTASIMPLESNACIONAL", DataTypeEnum.dcBigDecimal));
		r.addField(new DataFieldMap("simplesNacionalExcessoReceitaBruta", "SIMPLES_EXCESSO_RECEITA", DataTypeEnum.dcString));
		
		return r;
	}
	
	// Duplica aspas simples para uso seguro em literais SQL
	private static String escapeSql(String value) {
		// For example D'AGUA becomes D''AGUA, so the quote stays inside the literal instead of
		// ending it.
		return value == null ? null : value.replace("'", "''");
	}
			
	public Empresa findEmpresa(String nempresa) throws Exception {
		if (UtilFunc.isClear(nempresa))
			return null;
		
		// The outer joins keep the company row when its city or state has no match, and those
		// columns then come back null; only the first row is returned.
		String sql = 
			" select E.*, U.UF, U.CODIGO_IBGE CODIGO_UF_IBGE, C.CODIGO_IBGE CODIGO_CIDADE_IBGE, C.CIDADE  "
			+ "  from EMPRESAS E  "
			+ "  left outer join CIDADES C    on C.CODCIDADE = E.F_CODCIDADE  "
			+ "  left outer join UFS U    on U.UF = C.UF "			
			+ " where E.NEMPRESA =  '" + escapeSql(nempresa) + "'";
        
		List r = adjustObjectList(sql, getMap());
						
		if (r != null && r.size() > 0)
			return (Empresa) r.get(0);
		else
			return null;
 	}
	
	public Empresa findEmpresa(String nempresa, Long idHistorico) throws Exception {
		if (UtilFunc.isClear(nempresa))
			return null;
		
		// Address and fiscal columns come from the history row EH, and the city is joined on
		// EH.F_CODCIDADE, so the result reflects that stored snapshot; because of the inner join,
		// an idHistorico with no history row, or a null one written as "= null" which never
		// matches, gives null.
		String sql = 
			" select EH.*, U.UF, U.CODIGO_IBGE CODIGO_UF_IBGE, C.CODIGO_IBGE CODIGO_CIDADE_IBGE, C.CIDADE  "
			+ "  from EMPRESAS E  "
			+ "  inner join EMPRESAS_HISTORICO EH    on EH.NEMPRESA = E.NEMPRESA  "
			+ "  left outer join CIDADES C    on C.CODCIDADE = EH.F_CODCIDADE  "
			+ "  left outer join UFS U    on U.UF = C.UF "			
			+ " where E.NEMPRESA =  '" + escapeSql(nempresa) + "'"
			+ "   and EH.ID = " + idHistorico;
        
		List r = adjustObjectList(sql, getMap());
						
		if (r != null && r.size() > 0)
			return (Empresa) r.get(0);
		else
			return null;
 	}

	// InscricaoEstadual de Substituto tributário quando houver
	private DataMap getMapEmpresaIE() {
		DataMap r = new DataMap();
		r.setPojoClass(EmpresaInscEstST.class);
		r.addField(new DataFieldMap("nempresa", "NEMPRESA", DataTypeEnum.dcString));
		// UFST and IEST receive the UF and IE columns of IESUBSTITUTOTRIB.
		r.addField(new DataFieldMap("UFST", "UF", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("IEST", "IE", DataTypeEnum.dcString));
		
		return r;
	}
	
	public List<EmpresaInscEstST> findEmpresaIEST(String nempresa) throws Exception {
		if (UtilFunc.isClear(nempresa))
			return null;
		
		String sql = 
			" select * from IESUBSTITUTOTRIB IE "
			+ " where IE.NEMPRESA =  '" + escapeSql(nempresa) + "'";
        
		// Returns the list from adjustObjectList, one entry per IESUBSTITUTOTRIB row of the
		// company, while a blank code gives null rather than an empty list.
		return adjustObjectList(sql, getMapEmpresaIE());
 	}

	
	public boolean isConfigECF(String nempresa) throws SQLException, NoveltyException {
		Connection c = getConnection();
		
		try {
			// count(*) yields exactly one row, so the first row holds 0 when no configuration
			// exists and a positive number otherwise.
			ResultSet rs = getResultSet("select count(*) as ExisteConfigECF from PDVCONFIGURACOES where NEMPRESA = ('" +  escapeSql(nempresa) + "')",c);
												   
	        if (rs == null)
	        	return false;
	        
	        // Move apontador para o primeiro
	        rs.next();
	        return rs.getInt("ExisteConfigECF") > 0;
		} finally {
			// The connection is closed even when the query or the read throws.
			c.close();
		}
	}
	
	public static EmpresaDAO getInstance() {
		// Each call builds a new DAO; unlike ConfigPDVDAO, nothing is shared between calls.
		return new EmpresaDAO();
	}	
}
