/*
 * Reads and updates the NF-e settings row of a company in the CONFIGNFE table. findConfigNFe maps
 * the first row matching NEMPRESA into a ConfigNFe through getMap. It also keeps that row in the
 * static configNFe field, which is shared by every caller of the single instance from getInstance.
 * The update methods each build one UPDATE statement filtered by NEMPRESA and run it through the
 * inherited executeSQL. They write to the database only and leave the stored configNFe as it was.
 * Query failures in findConfigNFe are shown on the ExecutarNFe screen and yield null, while the
 * update methods let their exceptions propagate.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.ConfigNFe;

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

public class ConfigNFeDAO extends BasicDAOJDBC {
	/**
	 * Created lazily by getInstance and reused on every later call.
	 */
	private static ConfigNFeDAO instance;
	// Última configuração NFe carregada
	private static ConfigNFe configNFe;
	
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "confignfe";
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
	 * Maps ConfigNFe properties to CONFIGNFE columns with their data types. EPEC_HABILITADO is
	 * written by atualizarEpecHabilitado but is not read here.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(ConfigNFe.class);
		r.addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		r.addField(new DataFieldMap("arquivoAssDigital", "ARQUIVO_ASSDIG_PFX", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("senhaAssDigital", "SENHA_ASSDIG", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("apenasGerarXML", "APENAS_GERAR_XML", DataTypeEnum.dcBoolean));
		r.addField(new DataFieldMap("gerarSemAssinar", "GERAR_SEM_ASSINATURA_DIG", DataTypeEnum.dcBoolean));
		r.addField(new DataFieldMap("contingencia", "CONTINGENCIA", DataTypeEnum.dcInteger));
		r.addField(new DataFieldMap("contingenciaNfce", "CONTINGENCIA_NFCE", DataTypeEnum.dcInteger));
		r.addField(new DataFieldMap("tipoCertificado", "TIPOCERTIFICADO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("aliasCertificado", "ALIASCERTIFICADO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("obterCertificadoRepositorioWindows", "OBTERCERTIFICADOREPOSITORIOWIN", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("nempresa", "NEMPRESA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("validadeCertificado", "VALIDADECERTIFICADO", DataTypeEnum.dcDate));
		r.addField(new DataFieldMap("enviarEmail", "ENVIAR_EMAIL", DataTypeEnum.dcBoolean));
		r.addField(new DataFieldMap("enviarPDFEmail", "ENVIARPDF_EMAIL", DataTypeEnum.dcBoolean));
		
		return r;
	}
	
	// Duplica aspas simples para uso seguro em literais SQL
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	// Obter configuração no banco de dados
	public ConfigNFe findConfigNFe(String nempresa) {		
		String sql = " select * from CONFIGNFE "
				+ " where NEMPRESA = '" +  escapeSql(nempresa) + "'";

		try {
			List r = adjustObjectList(sql, getMap());
			if (r != null) {
				if (r.size() > 0) {
					// Only a non-empty result replaces the stored configuration, so a missing row
					// or an error leaves the previous value in place.
					configNFe = (ConfigNFe) r.get(0);
					return configNFe;
				} else
					return null;
			} else
				return null;
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
			return null;
		}
	}
	
	public static ConfigNFeDAO getInstance() {
		if (instance == null)
			instance = new ConfigNFeDAO();
		return instance;
	}
	
	public void ConfiguraCertificado(String aliasCertificado, Date dataValidade, String tipoCertificado, String senhaCertificado, String nempresa) throws Exception {
        // The alias has its quotes removed rather than doubled, so a null alias throws a
        // NullPointerException here before any SQL is built.
        aliasCertificado = aliasCertificado.replace("'", "");
        
        String sql = " update CONFIGNFE"
            + " set ALIASCERTIFICADO  = '" + aliasCertificado + "',"
            + " SENHA_ASSDIG  = '" + escapeSql(senhaCertificado) + "'"
            + " ,TIPOCERTIFICADO = '" + escapeSql(tipoCertificado) + "'"
            + " ,VALIDADECERTIFICADO = " + JDBCFunc.parseJavaDateToSqlStr(dataValidade)
            + "  where NEMPRESA = '" + escapeSql(nempresa) + "'";

        executeSQL(sql);
   }
	
	public void atualizarSenhaAliasCertificado(ConfigNFe cfg, String tipoCertificado) throws Exception {   
		// A null configuration is ignored and nothing is written.
		if (cfg == null)
			return;
		
        // Unlike ConfiguraCertificado, this method escapes the alias instead of stripping its
        // quotes, so an alias such as a'b is stored as a'b.
        String sql = " update CONFIGNFE"
            + " set ALIASCERTIFICADO  = '" + escapeSql(cfg.getAliasCertificado()) + "',"
            + " SENHA_ASSDIG  = '" + escapeSql(cfg.getSenhaAssDigital()) + "'"
            + " ,VALIDADECERTIFICADO = " + JDBCFunc.parseJavaDateToSqlStr(cfg.getValidadeCertificado())
            + " ,TIPOCERTIFICADO = '" + escapeSql(tipoCertificado) + "'"
            + "  where NEMPRESA = '" + escapeSql(cfg.getNempresa()) + "'";

        executeSQL(sql);
    }
	
	public void atualizarEpecHabilitado(ConfigNFe cfg, boolean epecHabilitado) throws Exception {
		if (cfg == null)
			return;
		
		String epecValue;
		// The flag is stored as the single letter T or F.
		if (epecHabilitado)
			epecValue = "T";
		else
			epecValue = "F";
		
        String sql = " update CONFIGNFE"
            + " set EPEC_HABILITADO  = '" + epecValue + "'"
            + "  where NEMPRESA = '" + escapeSql(cfg.getNempresa()) + "'";

        executeSQL(sql);
	}
	
	public void atualizarContingenciaNFCe(ConfigNFe cfg, int contingenciaNFCe) throws Exception {
		if (cfg == null)
			return;
				
		// The number is written inside quotes, so a value of 2 becomes CONTINGENCIA_NFCE = '2'.
		String sql = " update CONFIGNFE"
		            + " set CONTINGENCIA_NFCE  = '" + contingenciaNFCe + "'"
		            + "  where NEMPRESA = '" + escapeSql(cfg.getNempresa()) + "'";
		        
		executeSQL(sql);
			
	}
}
