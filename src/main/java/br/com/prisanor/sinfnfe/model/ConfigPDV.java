/*
 * Holds idCSC and codigoCSC as two independent nullable strings with plain accessors and no
 * validation.
 */
package br.com.prisanor.sinfnfe.model;

public class ConfigPDV {

    private String idCSC;

    private String codigoCSC;

    public String getIdCSC() {
        return idCSC;
    }

    public void setIdCSC(String idCSC) {
        this.idCSC = idCSC;
    }

    public String getCodigoCSC() {
        return codigoCSC;
    }

    public void setCodigoCSC(String codigoCSC) {
        this.codigoCSC = codigoCSC;
    }
}
