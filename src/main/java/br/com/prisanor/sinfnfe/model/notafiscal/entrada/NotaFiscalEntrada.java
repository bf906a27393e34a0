/*
 * Represents an inbound invoice. On first access it fetches its products, services, referenced
 * documents, return and receipt from DAO singletons, then caches them in fields so later calls
 * skip the lookup. Setters replace a cached value directly, and a null left in a field makes the
 * next getter query again. Loaded products and services get this invoice set as their parent. The
 * receipt is looked up from the return, so getRecibo goes through getRetorno first.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.entrada;

import br.com.prisanor.sinfnfe.dao.notafiscal.entrada.NotaFiscalEntradaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.entrada.NotaFiscalReciboEntradaDAO;
import br.com.prisanor.sinfnfe.dao.notafiscal.entrada.NotaFiscalRetornoEntradaDAO;
import br.com.prisanor.sinfnfe.model.creceber.CReceberPagar;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DocumentoReferenciado;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProduto;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalServico;

import java.util.List;

public class NotaFiscalEntrada extends NotaFiscal {
    private static final long serialVersionUID = 919235467160308120L;

    /**
     * These are cached lookup results, and null means not loaded yet.
     */
    private NotaFiscalRetorno retorno;
    private NotaFiscalRecibo recibo;
    private List<NotaFiscalProduto> produtos;
    private List<NotaFiscalServico> servicos;

    public NotaFiscalEntrada() {

    }

	@Override
	public boolean isNFeComplementar() {
        // This is true only for situacao values "1", "2" or "3". For example, "2" gives true and
        // "0" or "4" gives false, and getSituacaoNota may be called up to three times.
        return getSituacaoNota().equals("1") || getSituacaoNota().equals("2") || getSituacaoNota().equals("3");
    }

    @Override
    public List<NotaFiscalServico> getServicos() throws Exception {
        if (servicos == null) {
            servicos = NotaFiscalEntradaDAO.getInstance().findServicos(this);
            if (servicos != null) {
                // Points each loaded service back at this invoice, so the list and its items share
                // one parent.
                for (NotaFiscalServico s : servicos) {
                    s.setNotaFiscal(this);
                }
            }
        }
        return servicos;
    }

    public void setServicos(List<NotaFiscalServico> servicos) {
        this.servicos = servicos;
    }

    @Override
    public List<NotaFiscalProduto> getProdutos() throws Exception {
        if (produtos == null) {
            produtos = NotaFiscalEntradaDAO.getInstance().findProdutos(this);
            if (produtos != null) {
                // Products get the same back-reference as services.
                for (NotaFiscalProduto p : produtos) {
                    p.setNotaFiscal(this);
                }
            }
        }
        return produtos;
    }

    public void setProdutos(List<NotaFiscalProduto> produtos) {
        this.produtos = produtos;
    }

    @Override
    public List<DocumentoReferenciado> getDocumentosReferenciados() throws Exception {
        // The referenced documents are stored in the parent class and reached through
        // getDocsReferenciados and setDocsReferenciados, not in a field of this class.
        if (getDocsReferenciados() == null) {
            this.setDocsReferenciados(NotaFiscalEntradaDAO.getInstance().findDocumentosReferenciados(this));
        }
        return this.getDocsReferenciados();
    }

    @Override
    public List<CReceberPagar> getCReceberPagar() {
        // o CReceberDAO lê as parcelas das vendas (CRECEBERVENDAS): a compra com o mesmo NSEQ e data não tem parcelas ali
        return null;
    }

    @Override
    public NotaFiscalRetorno getRetorno() throws Exception {
        if (retorno == null) {
            retorno = NotaFiscalRetornoEntradaDAO.getInstance().findByNotaFiscal(this);
        }
        return retorno;
    }

    @Override
    public void setRetorno(NotaFiscalRetorno retorno) {
        this.retorno = retorno;
    }

    @Override
    public NotaFiscalRecibo getRecibo() throws Exception {
        if (recibo == null) {
            // Calling getRetorno here loads the return first when it is not cached. The receipt is
            // then looked up by that return object, which may itself be null.
            recibo = NotaFiscalReciboEntradaDAO.getInstance().findByNotaFiscalRetorno(this.getRetorno());
        }
        return recibo;
    }

    @Override
    public void setRecibo(NotaFiscalRecibo recibo) {
        this.recibo = recibo;
    }
}
