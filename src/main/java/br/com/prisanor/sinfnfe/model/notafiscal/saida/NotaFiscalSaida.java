/*
 * Output-invoice model that loads its related data lazily. Each getter checks its cached value
 * and, only when that is null, asks the matching singleton DAO to fetch it for this invoice; later
 * calls return the cached value. Services and products get a back-reference to this invoice right
 * after loading. The receipt is looked up from the return, so getRecibo goes through getRetorno
 * first, which may load and cache the return on the way. A value passed to setRetorno or setRecibo
 * before the first get means the DAO is never asked for it.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.saida;

import br.com.prisanor.sinfnfe.dao.notafiscal.saida.NotaFiscalReciboSaidaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.saida.NotaFiscalRetornoSaidaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.saida.NotaFiscalSaidaDAO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DocumentoReferenciado;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalObsPadrao;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProduto;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalServico;

import java.util.List;

public class NotaFiscalSaida extends NotaFiscal {
	private static final long serialVersionUID = 4518297720931760513L;

	private NotaFiscalRetorno retorno;
	private NotaFiscalRecibo recibo;
	private List<NotaFiscalProduto> produtos;
	private List<NotaFiscalServico> servicos;

	public NotaFiscalSaida() {

	}

	@Override
	public List<NotaFiscalServico> getServicos() throws Exception {
		if (servicos == null) {
			servicos = NotaFiscalSaidaDAO.getInstance().findServicos(this);
			// The DAO result can be null. In that case the field stays null, so the next call
			// queries again.
			if (servicos != null) {
				for (NotaFiscalServico s : servicos) {
					s.setNotaFiscal(this);
				}
			}
		}
		return servicos;
	}

	@Override
	public List<NotaFiscalProduto> getProdutos() throws Exception {
		if (produtos == null) {
			produtos = NotaFiscalSaidaDAO.getInstance().findProdutos(this);
			if (produtos != null) {
				for (NotaFiscalProduto p : produtos) {
					p.setNotaFiscal(this);
				}
			}
		}
		return produtos;
	}

	@Override
	public List<DocumentoReferenciado> getDocumentosReferenciados() throws Exception {
		// Referenced documents are cached in the superclass through getDocsReferenciados and
		// setDocsReferenciados, not in a field of this class.
		if (getDocsReferenciados() == null) {
			this.setDocsReferenciados(NotaFiscalSaidaDAO.getInstance().findDocumentosReferenciados(this));
		}
		return this.getDocsReferenciados();
	}

	@Override
	public List<NotaFiscalObsPadrao> getObsPadroes() throws Exception {
		// This reads through super rather than this.getObsPadroes(). A call on this would re-enter
		// this override and recurse without end.
		if (super.getObsPadroes() == null) {
			this.setObsPadroes(NotaFiscalSaidaDAO.getInstance().getObsPadroes(this));
		}
		return super.getObsPadroes();
	}

	@Override
	public List<NotaFiscalRecebimentoNFCe> getRecebimentosNFCe() throws Exception {
		// As with the observations, super is used so that the cached value is read without
		// recursing into this override.
		if (super.getRecebimentosNFCe() == null) {
			this.setRecebimentosNFCe(NotaFiscalSaidaDAO.getInstance().findFormasPagamentoNFCe(this));
		}
		return super.getRecebimentosNFCe();
	}

	@Override
	public NotaFiscalRetorno getRetorno() throws Exception {
		if (retorno == null) {
			retorno = NotaFiscalRetornoSaidaDAO.getInstance().findByNotaFiscal(this);
		}
		return retorno;
	}

	@Override
	public void setRetorno(NotaFiscalRetorno retorno) {
		// Replaces the cache directly. Passing null makes the next getRetorno query the DAO again.
		this.retorno = retorno;
	}

	@Override
	public NotaFiscalRecibo getRecibo() throws Exception {
		if (recibo == null) {
			// The lookup is keyed on the return, not on the invoice, so a missing return is passed
			// on as null.
			recibo = NotaFiscalReciboSaidaDAO.getInstance().findByNotaFiscalRetorno(this.getRetorno());
		}
		return recibo;
	}

	@Override
	public void setRecibo(NotaFiscalRecibo recibo) {
		this.recibo = recibo;
	}
}
