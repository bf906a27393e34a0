/*
 * Plain bean for one payment line of an NFC-e: a description, an integer code for the payment
 * method, the amount and the change. All four are nullable wrapper types, and the setters store
 * values without validation.
 */
package br.com.prisanor.sinfnfe.model.notafiscal.saida;

import java.math.BigDecimal;

public class NotaFiscalRecebimentoNFCe {
    private static final long serialVersionUID = 919239467160308120L;

    private String descricao;
    private Integer meioRecebimentoNFCe;
    /**
     * BigDecimal keeps monetary amounts exact; NotaFiscalRecebimentoNFCeMap binds this field to
     * column VALOR.
     */
    private BigDecimal valor;
    private BigDecimal valorTroco;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getMeioRecebimentoNFCe() {
        return meioRecebimentoNFCe;
    }

    public void setMeioRecebimentoNFCe(Integer meioRecebimentoNFCe) {
        this.meioRecebimentoNFCe = meioRecebimentoNFCe;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getValorTroco() {
        return valorTroco;
    }

    public void setValorTroco(BigDecimal valorTroco) {
        this.valorTroco = valorTroco;
    }
}
