/*
 * Reads and writes correction-letter event rows in NFECCE. findNFeCCe by id also computes a
 * sequence number and an emission form through subqueries and joins. findNFeCCe by ambiente, key
 * and text matches an existing row on those three values. inserirCCeNFe and updateCCeNFe write a
 * whole NFeCCe, while atualizarNFeCCe records only the status, registration time and reason from a
 * service reply. Every string value goes through escapeLiteral before it is placed in the SQL
 * text.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.NFeCCe;
import br.com.prisanor.sinfnfeapi.model.nfecce.NFeCCeServRet;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public class NFeCCeDAO extends BasicDAOJDBC {

	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "NFECCE";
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
	 * DATASTR, NSEQCCE and FORMA_EMISSAO_NFE are aliases produced by the select queries, not
	 * columns of NFECCE, so every query using this map has to supply them or accept the fields
	 * left unfilled.
	 */
	private DataMap getMap() {
		DataMap r = new DataMap();
		r.setPojoClass(NFeCCe.class);
		
		r.addField(new DataFieldMap("id", "ID", DataTypeEnum.dcLong));
		r.addField(new DataFieldMap("cnpj", "CNPJ", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("ambiente", "AMBIENTE", DataTypeEnum.dcInteger));
		r.addField(new DataFieldMap("chave", "CHAVENFE", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("texto", "TEXTO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("data", "DATA", DataTypeEnum.dcDate));
		r.addField(new DataFieldMap("dataStr", "DATASTR", DataTypeEnum.dcString, true));
		r.addField(new DataFieldMap("status", "STATUS", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("data_hora_registro", "DATA_HORA_REGISTRO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("motivo", "MOTIVO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("nSeqEvento", "NSEQCCE", DataTypeEnum.dcString, true));
		r.addField(new DataFieldMap("hEvento", "HORAEVENTO", DataTypeEnum.dcString));
		r.addField(new DataFieldMap("formaEmissaoNFe", "FORMA_EMISSAO_NFE", DataTypeEnum.dcInteger));
		
		return r;
	}
	
	
	/**
	 * NSEQCCE counts the NFECCE rows with the same key and STATUS 135 or 594, adds one, and
	 * returns the result as text. The counted rows include this row itself if its status matches.
	 * For example, with two such rows the value is "3". FORMA_EMISSAO_NFE takes tp_contingencia
	 * from vendas when nseqvendas is set, and from compras otherwise. DATASTR is DATA cast to ten
	 * characters.
	 */
	public NFeCCe findNFeCCe(Integer id) {
		if (id == null) 
			return null;
		
		String sql = 
			new StringBuilder()
			.append(" select N.*, cast(N.DATA as varchar(10)) as DATASTR, cast((select (count(*)+1) from NFECCE N2 where N2.chavenfe = N.chavenfe and ((N2.STATUS = '135') or (N2.STATUS = '594'))) as varchar(1000)) NSEQCCE, ")
			.append("\tcase when n.nseqvendas is not null then v.tp_contingencia else c.tp_contingencia end FORMA_EMISSAO_NFE from NFECCE N")
		.append("\t\t\t\t\t\t   left outer join compras c ")
		.append("               on n.nempresaentrada = c.nempresa ")
		.append("     and n.refentrada = c.referencia ")
		.append("       and n.dataentrada = c.data ")
		.append("            and n.nseqcompras = c.nseqcompras ")
		.append("   left outer join vendas v ")
		.append("                on n.nempresasaida = v.nempresa ")
		.append("       and n.refsaida = v.referencia ")
		.append("         and n.datasaida = v.data ")
		.append("              and n.nseqvendas = v.nseqvendas ")
		.append("      where ID = ").append(id)
		.toString();
			
		try {
			List r = adjustObjectList(sql, getMap());
			if ((r != null) &&
				(r.size() > 0)) {
				return (NFeCCe) r.get(0);
			}
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
		}
		return null;
	}
	
	/**
	 * Does nothing when objRet is null. The id is compared as a quoted literal. Because
	 * escapeLiteral uses String.valueOf, a null status, time or reason is written as the text
	 * null.
	 */
	public void atualizarNFeCCe(NFeCCeServRet objRet, String id) throws Exception {
		if (objRet == null) 
			return;
		
		String sql =
			new StringBuilder()
			.append(" update NFECCE set STATUS  = '").append(escapeLiteral(objRet.getStatus())).append("'")
			.append(", DATA_HORA_REGISTRO  = '").append(escapeLiteral(objRet.getDhRegEvento())).append("'")
			.append(" ,MOTIVO = '").append(escapeLiteral(objRet.getMotivo())).append("'")
			.append("  where ID = '").append(escapeLiteral(id)).append("'")
			.toString();
				
		executeSQL(sql);
	}
	
	/**
	 * Matches the row with the same environment, key and correction text. NSEQCCE is fixed at '0'
	 * here. ambiente is appended unquoted, so it is expected to be numeric.
	 */
	public NFeCCe findNFeCCe(Integer ambiente, String chave, String textoCorrecao) {
		String sql = 
			new StringBuilder()	
			.append(" select N.*, '0' NSEQCCE from NFECCE N ")
			.append(" where AMBIENTE = ").append(ambiente).append(" and ")
			.append(" CHAVENFE = ").append("'").append(escapeLiteral(chave)).append("'").append( " and ")
			.append(" TEXTO = ").append("'").append(escapeLiteral(textoCorrecao)).append("'")
			.toString();
				
		try {
			List r = adjustObjectList(sql, getMap());
			if ((r != null) &&
				(r.size() > 0)) {
				return (NFeCCe) r.get(0);
			}
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
		}
		return null;
	}
	
	
	/**
	 * The new ID is taken inside the insert from GEN_PROXID called with 'G_SEQ_IDS'. getData must
	 * be non-null, because it is formatted as yyyy-MM-dd before the statement is built.
	 * FORMA_EMISSAO_NFE is not written.
	 */
	public void inserirCCeNFe(NFeCCe cce) throws Exception {
		String sql = "insert into NFECCE (ID, AMBIENTE, CNPJ, CHAVENFE, TEXTO, DATA, STATUS, DATA_HORA_REGISTRO, MOTIVO, HORAEVENTO) "
				.concat(" values ")
				.concat("((select RPROXNRO from GEN_PROXID ('G_SEQ_IDS')) , %d, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')");		
		
		executeSQL(String.format(sql, 
			cce.getAmbiente(), escapeLiteral(cce.getCnpj()), escapeLiteral(cce.getChave()), escapeLiteral(cce.getTexto()), new SimpleDateFormat("yyyy-MM-dd").format(cce.getData()), escapeLiteral(cce.getStatus()), escapeLiteral(cce.getData_hora_registro()), escapeLiteral(cce.getMotivo()), escapeLiteral(cce.getHEvento())));
	}
	
	/**
	 * Overwrites every stored column of the row whose id equals cce.getId(). The id is formatted
	 * with %d, so it must be an integral value; unlike atualizarNFeCCe, it is not quoted.
	 */
	public void updateCCeNFe(NFeCCe cce) throws Exception {
		String sql = "update NFECCE set AMBIENTE = %d, CNPJ = '%s', CHAVENFE = '%s', TEXTO = '%s', DATA = '%s', STATUS = '%s', DATA_HORA_REGISTRO = '%s', MOTIVO = '%s', HORAEVENTO = '%s' "
				.concat(" where id = %d "); 
		
		executeSQL(String.format(sql, 
			cce.getAmbiente(), escapeLiteral(cce.getCnpj()), escapeLiteral(cce.getChave()), escapeLiteral(cce.getTexto()), new SimpleDateFormat("yyyy-MM-dd").format(cce.getData()), escapeLiteral(cce.getStatus()), escapeLiteral(cce.getData_hora_registro()), escapeLiteral(cce.getMotivo()), escapeLiteral(cce.getHEvento()), cce.getId()));
	}
	
	/**
	 * Turns any value into text and doubles its single quotes, for example it's becomes it''s. A
	 * null value becomes the four letters null.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Each call returns a new instance; nothing is shared between calls.
	 */
	public static NFeCCeDAO getInstance() {
		return new NFeCCeDAO();
	}
	
}
