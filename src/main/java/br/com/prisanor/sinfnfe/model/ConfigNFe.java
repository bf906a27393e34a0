/*
 * Mutable holder for a group of settings: boxed Integers for ambiente, contingencia and
 * contingenciaNfce, strings such as arquivoAssDigital, senhaAssDigital, tipoCertificado,
 * aliasCertificado and nempresa, one Date and several boolean switches. It has no behavior or
 * validation. Callers fill it through setters and read it through getters, and nothing keeps the
 * fields consistent with each other.
 */
package br.com.prisanor.sinfnfe.model;

import java.util.Date;

public class ConfigNFe {
    /**
     * Boxed Integer, so it is null until set, unlike the boolean fields, which default to false;
     * any caller that unboxes it must handle null first.
     */
    private Integer ambiente;
    private String arquivoAssDigital;
    private String senhaAssDigital;
    /**
     * This and the other primitive flags start as false on a new instance, so every switch is off
     * until a setter turns it on.
     */
    private boolean apenasGerarXML;
    /**
     * Kept separate from contingenciaNfce; both are nullable Integers set on their own, and
     * nothing checks that their values agree.
     */
    private Integer contingencia;
    private String tipoCertificado;
    private String aliasCertificado;
    private String nempresa;
    /**
     * The setter stores and the getter returns the same Date reference, so changing the returned
     * object also changes this configuration.
     */
    private Date validadeCertificado;
    private boolean enviarEmail;
    private boolean enviarPDFEmail;
    /**
     * Declared as a String rather than a boolean, so callers decide how to read its content.
     */
    private String obterCertificadoRepositorioWindows;
    private Integer contingenciaNfce;
    private boolean gerarSemAssinar;

    public Integer getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(Integer ambiente) {
        this.ambiente = ambiente;
    }

    public String getArquivoAssDigital() {
        return arquivoAssDigital;
    }

    public void setArquivoAssDigital(String arquivoAssDigital) {
        this.arquivoAssDigital = arquivoAssDigital;
    }

    public String getSenhaAssDigital() {
        return senhaAssDigital;
    }

    public void setSenhaAssDigital(String senhaAssDigital) {
        this.senhaAssDigital = senhaAssDigital;
    }

    public boolean isApenasGerarXML() {
        return apenasGerarXML;
    }

    public void setApenasGerarXML(boolean apenasGerarXML) {
        this.apenasGerarXML = apenasGerarXML;
    }

    public boolean isGerarSemAssinar() {
        return gerarSemAssinar;
    }

    public void setGerarSemAssinar(boolean gerarSemAssinar) {
        this.gerarSemAssinar = gerarSemAssinar;
    }

    public Integer getContingencia() {
        return contingencia;
    }

    public void setContingencia(Integer contingencia) {
        this.contingencia = contingencia;
    }

    public String getTipoCertificado() {
        return tipoCertificado;
    }

    public void setTipoCertificado(String tipoCertificado) {
        this.tipoCertificado = tipoCertificado;
    }

    public boolean isEnviarEmail() {
        return enviarEmail;
    }

    public void setEnviarEmail(boolean enviarEmail) {
        this.enviarEmail = enviarEmail;
    }

    public void setAliasCertificado(String aliasCertificado) {
        this.aliasCertificado = aliasCertificado;
    }

    public String getAliasCertificado() {
        return aliasCertificado;
    }

    public void setNempresa(String nempresa) {
        this.nempresa = nempresa;
    }

    public String getNempresa() {
        return nempresa;
    }

    public void setValidadeCertificado(Date validadeCertificado) {
        this.validadeCertificado = validadeCertificado;
    }

    public Date getValidadeCertificado() {
        return validadeCertificado;
    }

    public void setObterCertificadoRepositorioWindows(String obterCertificadoRepositorioWindows) {
        this.obterCertificadoRepositorioWindows = obterCertificadoRepositorioWindows;
    }

    public String getObterCertificadoRepositorioWindows() {
        return obterCertificadoRepositorioWindows;
    }

    public boolean isEnviarPDFEmail() {
        return enviarPDFEmail;
    }

    public void setEnviarPDFEmail(boolean enviarPDFEmail) {
        this.enviarPDFEmail = enviarPDFEmail;
    }

    public Integer getContingenciaNfce() {
        return contingenciaNfce;
    }

    public void setContingenciaNfce(Integer contingenciaNfce) {
        this.contingenciaNfce = contingenciaNfce;
    }
}
