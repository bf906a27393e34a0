/*
 * Holds the NF-e portal XML namespace URI as a shared constant.
 */
package br.com.prisanor.sinfnfe.model;

public class NfeConfig {

	public static final String NAMESPACE_PORTAL_FISCAL = "http://www.portalfiscal.inf.br/nfe";

}
