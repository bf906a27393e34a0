/*
 * BasicPojo subclass that carries three strings, nempresa, UFST and IEST, through accessors; the
 * nempresa pair is named getnempresa/setnempresa, and the no-argument constructor leaves all three
 * null.
 */
package br.com.prisanor.sinfnfe.model;

import novelty.datacontrol.pojo.BasicPojo;

public class EmpresaInscEstST extends BasicPojo{
	private String nempresa;
	private String UFST;
	private String IEST;
	
	public EmpresaInscEstST(){}

	public String getnempresa() {
		return nempresa;
	}

	public void setnempresa(String nempresa) {
		this.nempresa = nempresa;
	}

	public String getUFST() {
		return UFST;
	}

	public void setUFST(String UFST) {
		this.UFST = UFST;
	}

	public String getIEST() {
		return IEST;
	}

	public void setIEST(String IEST) {
		this.IEST = IEST;
	}
	
	
}
