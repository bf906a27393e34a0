/*
 * Stores and looks up sales-side NF-e receipts in VENDASNFERECIBO. Saving a receipt first writes
 * its distribution XML when it is confirmed. Then, if asked, it sets the status flags on the
 * linked NotaFiscalRetorno and saves it through NotaFiscalRetornoSaidaDAO, and finally saves the
 * receipt through the base class. A database failure is rolled back and thrown at once, while a
 * file failure is held and thrown only after the database steps succeed.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.saida;

import br.com.projetusinformatica.novelty2.commons.utility.TextUtil;
import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalReciboDAO;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfe.model.notafiscal.saida.NotaFiscalReciboSaidaMap;
import br.com.prisanor.sinfnfeapi.model.Parametro;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.pojo.BasicPojo;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.exception.NoveltyException;

public class NotaFiscalReciboSaidaDAO extends NotaFiscalReciboDAO {
	
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return new NotaFiscalReciboSaidaMap();
	}
	
	@Override
	protected String getMainTableName() {
		return "VENDASNFERECIBO";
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
	
	@Override
	public String getMainIDSequenceName() {
		return "G_VENDASNFERECIBO";
	}
	
	public NotaFiscalRecibo findByNotaFiscalRetorno(NotaFiscalRetorno nfRetorno) throws Exception {
		// Matches the receipt to the return through ID_VENDASNFE. The highest ID is chosen, and
		// null comes back when none exists.
		String sql = 
				" select first 1 R.*, cast(DATA as varchar(10)) as DATASTR, cast(DT_RECEBIMENTO as varchar(10)) as DT_RECEBIMENTOSTR " +
				"  from VENDASNFERECIBO  R" +
				"  where ID_VENDASNFE = "+nfRetorno.getId() +
				"  order by ID desc ";
		List r = adjustObjectList(sql);
		if (r != null && r.size()>0) {
			return (NotaFiscalRecibo)r.get(0);
		}
		return null;
	}
	
	
	public static NotaFiscalReciboSaidaDAO getInstance() {
		return new NotaFiscalReciboSaidaDAO();
	}
	
	@Override
	public void persist(BasicPojo pojo) throws NoveltyException {
		// Runs the override below, so a plain persist also writes the XML and updates the return.
		persist(pojo, true);
	}
	
	
	@Override
	public void persist(BasicPojo pojo, boolean persistRetorno) throws NoveltyException {
		NotaFiscalRecibo nfr = (NotaFiscalRecibo)pojo;
		
		NoveltyException noveltyException = null;
		// Gravando XML
		try {
			// Salva o arquivo XML de recibo de autorização somente se for autorização dada. Se for rejeição não salva.
			if (nfr.isConfirmado() && !TextUtil.isEmpty(nfr.getXmlDistRecibo())) {
				// The folder setting is joined directly with protocol, invoice number and layout
				// version, so it must end with a separator. For example, protocol 123, invoice 45
				// and version 4.00 give 123_45_v4.00-procNFe.xml.
				FuncoesIO.saveStringAsFile(nfr.getXmlDistRecibo(), Parametro.getPastaNFeXMLDistribuicao()+nfr.getNProt()+"_"+nfr.getNotaFiscal().getNumeroNF()+"_v"+nfr.getVersaoLeiaute()+"-procNFe.xml");
			}
		} catch (FileNotFoundException e1) {
			// The error is kept, not thrown, so the database writes below still run.
			noveltyException = new NoveltyException("Falha gravando arquivos XMLs de recibo\r\n"+
					"Erro:\r\n"+
					"    "+e1.getMessage());
		}
		
		try {
			if (persistRetorno) {
				// Verifica se NFe foi autorizada ou não
				if (nfr.isConfirmado() || nfr.isCancelado()) {
					nfr.getNotaFiscalRetorno().setAutorizado(true);
					nfr.getNotaFiscalRetorno().setConfirmado(true);
					nfr.getNotaFiscalRetorno().setRejeitado(false);
				} else {
					nfr.getNotaFiscalRetorno().setConfirmado(false);
					nfr.getNotaFiscalRetorno().setAutorizado(false);
					nfr.getNotaFiscalRetorno().setRejeitado(true);
				}
				// Persiste Retorno da NF-e
				NotaFiscalRetornoSaidaDAO.getInstance().persist(nfr.getNotaFiscalRetorno());
			}
			// Persiste Recibo
			super.persist(nfr, true);
		
		} catch (Exception e) {
			// A failed rollback is ignored so the original error's message is the one reported.
			try {getConnection().rollback();}catch(Exception e2){}
			throw new NoveltyException(e.getMessage());
		}
		
		// If both steps failed, only the database error reaches the caller, because it was already
		// thrown above.
		if (noveltyException != null) {
			throw noveltyException;
		}
	}
	
}
