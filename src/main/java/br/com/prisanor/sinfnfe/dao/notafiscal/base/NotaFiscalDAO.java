/*
 * Gives data access for fiscal notes and their products, services, referenced documents, lots and
 * traceability records on top of the shared pooled JDBC base. Every lookup here returns null, and
 * subclasses override the ones they support. Each status change on a note (cancel, deny,
 * contingency, XML sending, key update, registration rejection) has no body here, so a concrete
 * subclass must write it. The constructor publishes the object as the static instance, so callers
 * reach the DAO through getInstance once some concrete subclass has been built.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.base;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DocumentoReferenciado;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProduto;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProdutoLote;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProdutoRastreabilidade;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalServico;

import java.sql.SQLException;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;

public abstract class NotaFiscalDAO extends BasicDAOJDBC {

	/**
	 * Holds the most recently constructed subclass object; each new construction replaces the
	 * previous one.
	 */
	private static NotaFiscalDAO instance;
	
	/**
	 * Returns null until some concrete subclass has been constructed.
	 */
	public static NotaFiscalDAO getInstance() {
		return instance; 
	}
	
	protected NotaFiscalDAO() {
		instance = this;
	}
	
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		return null;
	}

	@Override
	protected String getMainTableName() {
		// Table whose name is given to the base class as this DAO's main table.
		return "NFECOMUNICACAOENTRADA";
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
	 * Returns null unless overridden, so callers get null rather than an empty list.
	 */
	public List<NotaFiscal> findNotasFiscais(String nempresa, String idMaquina) throws Exception {
		return null;
	}
	
	public NotaFiscal findNotaFiscal(String nempresa, String nroNF, Long nseqCompras) throws Exception {
		return null;
	}
	
	/**
	 * Returns null unless overridden; the shorter three-argument form does not delegate to this
	 * one.
	 */
	public NotaFiscal findNotaFiscal(String nempresa, String nroNF, Long nseqCompras, String modelo, String serie) throws Exception {
		return null;
	}
	
	/**
	 * Child lookups for a note return null here, so callers must handle null until a subclass
	 * overrides them.
	 */
	public List<NotaFiscalProduto> findProdutos(NotaFiscal notaFiscal) throws Exception {
		return null;
	}
	
	public List<NotaFiscalServico> findServicos(NotaFiscal notaFiscal) throws Exception {
		return null;
	}
	
	public List<DocumentoReferenciado> findDocumentosReferenciados(NotaFiscal notaFiscal) throws Exception {
		return null;
	}
	
	/**
	 * Lots and traceability are keyed by a single product rather than by the whole note; both
	 * return null unless overridden.
	 */
	public List<NotaFiscalProdutoLote> findLotes(NotaFiscalProduto notaFiscalProduto) throws Exception {
		return null;
	}
	
	public List<NotaFiscalProdutoRastreabilidade> findRastreabilidades(NotaFiscalProduto notaFiscalProduto) throws Exception {
		return null;
	}
	
	public abstract void cancelarNota(NotaFiscal notaFiscal) throws Exception;
	public abstract void marcarEnviadoPorXML(NotaFiscal notaFiscal) throws Exception;
	public abstract void marcarTipoEmissaoContingencia(NotaFiscal notaFiscal) throws Exception;
	public abstract void denegarNota(NotaFiscal notaFiscal) throws Exception;
	public abstract void atualizarChave(NotaFiscal notaFiscal, String chave) throws Exception;
	/**
	 * Takes the same company and machine identifiers as findNotasFiscais instead of a single note.
	 */
	public abstract void updateIdsHistoricos(String nempresa, String idMaquina) throws Exception;
	public abstract void updateErroRejeicaoCadastros(NotaFiscal notaFiscal, boolean erroRejeicao) throws Exception;
}
