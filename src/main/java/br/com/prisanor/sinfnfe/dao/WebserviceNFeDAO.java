/*
 * Looks up, in WEBSERVICENFE, the webservice entry configured for a given UF, environment,
 * service, version and document model, and maps the row with getMap into a WebserviceNFe. Unlike
 * the other DAOs here, getInstance keeps one shared instance and returns it on later calls.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFe;

import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;

public class WebserviceNFeDAO extends BasicDAOJDBC {

	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static WebserviceNFeDAO instance;
	public static WebserviceNFeDAO getInstance() {
		
		if (instance == null) {
			instance = new WebserviceNFeDAO();
		}
		
		return instance;
		
	}
	
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() { return null; }

	@Override
	protected String getMainTableName() { return "webservicenfe"; }

	@Override
	public List findCon(Object crit) throws Exception { return null; }

	@Override
	public SearchMap getSearchMap() { return null; }

	/**
	 * Only these six columns are copied into WebserviceNFe. MODELO_DOCUMENTO is used as a filter
	 * in the query but is not mapped.
	 */
	private DataMap getMap () {
		
		DataMap r = new DataMap ();
		
		r.setPojoClass(WebserviceNFe.class);
		
		r.addField (new DataFieldMap ("id", "id", DataTypeEnum.dcInteger));
		
		r.addField (new DataFieldMap ("uf", "UF", DataTypeEnum.dcString));
		r.addField (new DataFieldMap ("ambiente", "AMBIENTE", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("servico", "SERVICO", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("url", "URL", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("versao", "VERSAO", DataTypeEnum.dcString));
		
		return r;
		
	}
	
	/**
	 * ### Método para procurar a url de acesso do webservice     ###
	 * ### baseada em uf, ambiente, serviço, versão e modelo.     ###
	 */
	public WebserviceNFe findWebserviceNFe (String uf, String ambiente, String servico, String versao, String modeloDocumento) {
		
		// uf and ambiente are uppercased, so stored values must be uppercase to match. A null in
		// either throws NullPointerException here, before the try. VERSAO is cast to Numeric(5,2)
		// before it is compared with versao. With several matching rows only the first is
		// returned, and no row or an error yields null.
		String sql = " select * from WEBSERVICENFE where UF = '"+ uf.toUpperCase() +"' "
					+ "  and AMBIENTE = '"+ ambiente.toUpperCase() +"' "
					+ "  and SERVICO =  '"+ servico +"' "
					+ "  and cast(VERSAO as Numeric(5,2)) =   '"+ versao +"' "
					+ "  and MODELO_DOCUMENTO = '"+ modeloDocumento +"'";
		
		try {
			
			List r = adjustObjectList(sql, getMap());
			
			if ((r == null) || (r.size() <= 0)) {
				return null;
			}
			else {
				return (WebserviceNFe) r.get(0);
			}
			
		}
		catch (Exception e) {
			
			ExecutarNFe.getTela ().addError (e);
			
			return null;
			
		}
		
	} 

}
