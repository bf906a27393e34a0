/*
 * Loads the carrier and the vehicle recorded on a NotaFiscal, each as the historical row the note
 * points to rather than the current master row. Each finder builds one SQL string, maps the result
 * with its own DataMap, and returns the first row: getMap serves Transportadora and getMapVeiculo
 * serves Veiculo. No main pojo map is given to BasicDAOJDBC, so these explicit maps turn rows into
 * objects. Errors go to ExecutarNFe.getTela().addError and become null, the same result as a
 * missing record.
 */
package br.com.prisanor.sinfnfe.dao;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.Transportadora;
import br.com.prisanor.sinfnfe.model.Veiculo;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.function.UtilFunc;

public class TransportadoraDAO extends BasicDAOJDBC {
	
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		return "transportadoras";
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
	 * Maps TRANSPORTADORAS_HISTORICO columns plus the joined CIDADE and UF onto Transportadora
	 * properties. The column names must match what the query in findTransportadora returns. F_CNPJ
	 * fills cnpjCpf.
	 */
	private DataMap getMap () {
		
		DataMap r = new DataMap ();
		
		r.setPojoClass(Transportadora.class);
		
		r.addField (new DataFieldMap ("nseqTransportadora", "NSEQTRANSPORTADORAS", DataTypeEnum.dcInteger));
		
		r.addField (new DataFieldMap ("razaoSocial", "F_RSOCIAL", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("endereco", "F_ENDERECO", DataTypeEnum.dcString));
		r.addField (new DataFieldMap ("numero", "F_NUMERO", DataTypeEnum.dcString));
		r.addField (new DataFieldMap ("complemento", "F_COMPLEMENTO", DataTypeEnum.dcString));
		r.addField (new DataFieldMap ("bairro", "F_BAIRRO", DataTypeEnum.dcString));
		r.addField (new DataFieldMap ("cep", "F_CEP", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("cnpjCpf", "F_CNPJ", DataTypeEnum.dcString));
		r.addField (new DataFieldMap ("ie", "F_IE", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("cidade", "CIDADE", DataTypeEnum.dcString));
		r.addField (new DataFieldMap ("uf", "UF", DataTypeEnum.dcString));
		
		return r;
		
	}
	
	
	/**
	 * Maps VEICULOS_HISTORICO columns plus the joined CIDADE and UF onto Veiculo.
	 * NSEQTRANSPORTADORAS is copied into nseqTransportadora, so the vehicle carries its carrier
	 * key.
	 */
	private DataMap getMapVeiculo () {
		
		DataMap r = new DataMap ();
		
		r.setPojoClass(Veiculo.class);
		
		r.addField (new DataFieldMap ("nseqTransportadora", "NSEQTRANSPORTADORAS", DataTypeEnum.dcInteger));
		
		r.addField (new DataFieldMap ("placa", "PLACA", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("cidade", "CIDADE", DataTypeEnum.dcString));
		r.addField (new DataFieldMap ("uf", "UF", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("descricao", "DESCRICAO", DataTypeEnum.dcString));
		
		r.addField (new DataFieldMap ("rntc", "RNTC", DataTypeEnum.dcString));
		
		return r;
		
	}
	
	/**
	 * Needs the note and its carrier key. The history id is not checked: when it is null, the text
	 * null ends up in TH.ID = null, which matches no row, so the result is null.
	 */
	public Transportadora findTransportadora (NotaFiscal nf) {
		
		if ((nf == null) || (nf.getNseqTransportadora() == null)) { return null; }
		
		// City and state come through left outer joins, so a history row whose F_CODCIDADE has no
		// matching city still loads, with cidade and uf null.
		String sql = " select TH.*, U.UF, C.CIDADE "
					+ "   from TRANSPORTADORAS T "
					+ "   inner join TRANSPORTADORAS_HISTORICO TH "
					+ "     on T.NSEQTRANSPORTADORAS = TH.NSEQTRANSPORTADORAS "
					+ "   left outer join CIDADES C "
					+ "     on C.CODCIDADE = TH.F_CODCIDADE "
					+ "   left outer join UFS U "
					+ "     on U.UF = C.UF "
					+ " where T.NSEQTRANSPORTADORAS = "+ nf.getNseqTransportadora()
					+ "   and TH.ID = "+ nf.getIdTransportadoraHistorico();
		
		try {
			
			List r = adjustObjectList(sql, getMap());
			
			if ((r == null) || (r.size() <= 0)) {
				return null;
			}
			else {
				return (Transportadora) r.get(0);
			}
			
		}
		catch (Exception e) {
			
			ExecutarNFe.getTela ().addError (e);
			
			return null;
			
		}
		
	}
	
	/**
	 * Returns null before any query unless the note has a carrier key and a plate that
	 * UtilFunc.isClear does not flag.
	 */
	public Veiculo findVeiculo (NotaFiscal nf) {
		
		if ((nf == null) || (nf.getNseqTransportadora() == null) || (UtilFunc.isClear(nf.getVeiculoPlaca()))) { return null; }
		
		// Joins VEICULOS to VEICULOS_HISTORICO on both carrier and plate, then picks the history
		// row with getIdVeiculosHistorico1. City and state come from outer joins and may be null.
		String sql = " select VH.*, U.UF, C.CIDADE "
					+ "   from VEICULOS T "
					+ "   inner join VEICULOS_HISTORICO VH "
					+ "     on VH.NSEQTRANSPORTADORAS = T.NSEQTRANSPORTADORAS "
					+ "     and VH.PLACA = T.PLACA "
					+ "   left outer join CIDADES C "
					+ "     on C.CODCIDADE = VH.CODCIDADE "
					+ "   left outer join UFS U "
					+ "     on U.UF = C.UF "
					+ " where T.NSEQTRANSPORTADORAS = "+ nf.getNseqTransportadora()
					+ "   and T.PLACA = '"+ nf.getVeiculoPlaca() +"'"
					+ "   and VH.ID = "+ nf.getIdVeiculosHistorico1();
		
		try {
			
			List r = adjustObjectList(sql, getMapVeiculo());
			
			if ((r == null) || (r.size() <= 0)) {
				return null;
			}
			else {
				return (Veiculo) r.get(0);
			}
			
		}
		catch (Exception e) {
			
			ExecutarNFe.getTela ().addError (e);
			
			return null;
			
		}
		
	}

	public static TransportadoraDAO getInstance () {
		
		return new TransportadoraDAO ();
		
	}

}
