/*
 * Reads and updates cancellation event rows in NFECANCELAMENTO. findNFeCancelamentoEvento returns
 * the newest row for an invoice's access key, mapped to NFeCancelamentoEvento through getMap.
 * atualizarNFeCancelamento stores the status, registration time and reason from a service reply on
 * a row chosen by id. String values are embedded through escapeLiteral.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.NFeCancelamentoEvento;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfeapi.model.nfecancelamentoevento.NFeCancelamentoEventoServRet;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NFeCancelamentoEventoDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "NFECANCELAMENTO";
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
	 * DATASTR and NSEQCANCELAMENTO are aliases computed in findNFeCancelamentoEvento rather than
	 * table columns.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(NFeCancelamentoEvento.class);
		
		r.addField(new DataFieldMap("id", "ID", DataTypeEnum.dcLong));
		r.addField(new DataFieldMap("cnpj", "CNPJ", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		r.addField(new DataFieldMap("chave", "CHAVENFE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("justificativa", "JUSTIFICATIVA", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("protocolo", "PROTOCOLO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("data", "DATA", DataTypeEnum.dcDate));
		r.addField(new DataFieldMap("dataStr", "DATASTR", DataTypeEnum.dcString, true));
		r.addField(new DataFieldMap("status", "STATUS", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("data_hora_registro", "DATA_HORA_REGISTRO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("motivo", "MOTIVO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("nSeqEvento", "NSEQCANCELAMENTO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("hEvento", "HORAEVENTO", DataTypeEnum.dcString));
		
		return r;
	}
	
	/**
	 * nf must be non-null, and a null access key returns null without querying. The select first 1
	 * form combined with order by id desc picks the row with the highest ID for that key.
	 * NSEQCANCELAMENTO is always '1', and DATASTR is DATA cast to ten characters. No match, or an
	 * exception passed to addError, returns null.
	 */
	public NFeCancelamentoEvento findNFeCancelamentoEvento(NotaFiscal nf) {
		if (nf.getChaveAcesso() == null) {
			return null;
		}
		
		String sql = 
			new StringBuilder()	
			.append(" select first 1 N.*,")
			.append("cast(DATA as varchar(10)) as DATASTR, '1'" )
			.append("  NSEQCANCELAMENTO from NFECANCELAMENTO N ")
			.append(" where CHAVENFE = ").append("'").append(escapeLiteral(nf.getChaveAcesso())).append("'")
			.append(" order by id desc")
			.toString();
				
		try {
			List r = adjustObjectList(sql, getMap());
			if ((r != null) &&
				(r.size() > 0)) {
				return (NFeCancelamentoEvento) r.get(0);
			}
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
		}
		return null;
	}
	
	/**
	 * Does nothing when objRet is null. The id is compared as a quoted literal. A null status,
	 * time or reason is written as the text null because of String.valueOf.
	 */
	public void atualizarNFeCancelamento(NFeCancelamentoEventoServRet objRet, String id) throws Exception {
		if (objRet == null) 
			return;
		
		String sql =
			new StringBuilder()
			.append(" update NFECANCELAMENTO set STATUS  = '").append(escapeLiteral(objRet.getStatus())).append("'")
			.append(", DATA_HORA_REGISTRO  = '").append(escapeLiteral(objRet.getDhRegEvento())).append("'")
			.append(" ,MOTIVO = '").append(escapeLiteral(objRet.getMotivo())).append("'")
			.append("  where ID = '").append(escapeLiteral(id)).append("'")
			.toString();
				
		executeSQL(sql);
	}
	
	/**
	 * Doubles single quotes after converting the value with String.valueOf, so null becomes the
	 * text null.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Returns a new instance on each call.
	 */
	public static NFeCancelamentoEventoDAO getInstance() {
		return new NFeCancelamentoEventoDAO();
	}
	
}
