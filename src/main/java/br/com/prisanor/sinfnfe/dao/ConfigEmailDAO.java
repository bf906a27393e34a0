/*
 * Loads the e-mail sending settings of one company from the CONFIGEMAIL table into a ConfigEmail
 * object. findConfigEmail builds a query filtered by NEMPRESA and passes it, with the column map
 * from getMap, to the inherited adjustObjectList. It keeps only the first mapped row. Errors are
 * reported on the ExecutarNFe screen instead of being thrown.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.ConfigEmail;

import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;

public class ConfigEmailDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "configemail";
	}

	@Override
	public List findCon(Object crit) throws Exception {
		return null;
	}

	@Override
	public SearchMap getSearchMap() {
		return null;
	}
	
	/**
	 * Pairs each ConfigEmail property with its CONFIGEMAIL column, and every column is read as a
	 * string.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(ConfigEmail.class);
		r.addField(new DataFieldMap("smtp", "SMTP", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("porta", "PORTA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("login", "LOGIN", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("senha", "SENHA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("senha", "SENHA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("dominio", "DOMINIO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("certificadoInvalido", "CERTIFICADOINVALIDO", DataTypeEnum.dcString));
		
		return r;
	}
	
	// Duplica aspas simples para uso seguro em literais SQL
	private static String escapeSql(String value) {
		// A null value stays null, and string concatenation then writes it as the text null
		// between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	public ConfigEmail findConfigEmail(String nempresa) {
		String sql = " select * from CONFIGEMAIL "
				+ " where NEMPRESA = '" +  escapeSql(nempresa) + "'";

		try {
			// Callers get null when no row matches, when the list itself is null and when the
			// query throws, so the three cases look the same to them.
			List r = adjustObjectList(sql, getMap());
			if (r != null) {
				if (r.size() > 0)
					return (ConfigEmail) r.get(0);
				else
					return null;
			} else
				return null;
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
			return null;
		}
	}
	
	/**
	 * Each call creates a new DAO, and no instance is kept.
	 */
	public static ConfigEmailDAO getInstance() {
		return new ConfigEmailDAO();
	}	
}
