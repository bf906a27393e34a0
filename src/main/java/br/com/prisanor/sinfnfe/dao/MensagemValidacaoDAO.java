/*
 * Looks up the stored replacement text for a raw XSD validation message in MENSAGEM_VALIDACAO. The
 * match is made on the exact MENSAGEM_XSD text, and the row is mapped to MensagemValidacao through
 * getMap. Callers reach one shared instance through getInstance.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.MensagemValidacao;

import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;

public class MensagemValidacaoDAO extends BasicDAOJDBC {
	
	/**
	 * Created lazily by getInstance and reused on every later call.
	 */
	private static MensagemValidacaoDAO instance;

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "MENSAGEM_VALIDACAO";
	}

	@Override
	public List findCon(Object crit) throws Exception {
		return null;
	}

	@Override
	public SearchMap getSearchMap() {
		return null;
	}
	
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(MensagemValidacao.class);
		
		r.addField(new DataFieldMap("id", "ID", DataTypeEnum.dcInteger));
		r.addField(new DataFieldMap("mensagemXSD", "MENSAGEM_XSD", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("mensagemTratada", "MENSAGEM_TRATADA", DataTypeEnum.dcString));
		
		return r;
	}
	
	public MensagemValidacao findMensagemValidacao(String mensagemXSD) {
		// mensagemXSD must not be null, because replace runs before the try and a null value
		// throws out of the method. Single quotes are doubled so the text stays one SQL literal,
		// for example don't becomes don''t.
		mensagemXSD = mensagemXSD.replace("'", "''");
		
		String sql = 
			" select * " +
			"   from MENSAGEM_VALIDACAO " +
			"  where MENSAGEM_XSD = '" + mensagemXSD + "'";
				
		try {
			// Only the first matching row is returned. No match, or an exception passed to
			// addError, gives null.
			List r = adjustObjectList(sql, getMap());
			if ((r != null) &&
				(r.size() > 0)) {
				return (MensagemValidacao) r.get(0);
			}
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
		}
		return null;
	}
	
	
	public static MensagemValidacaoDAO getInstance() {
		if (instance == null) {
			instance = new MensagemValidacaoDAO();
		}
		return instance;
	}
	
}
