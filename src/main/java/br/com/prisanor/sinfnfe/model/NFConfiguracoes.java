/*
 * Holds one boolean, truncarDescricaoProduto, which stays false until setTruncarDescricaoProduto
 * sets it.
 */
package br.com.prisanor.sinfnfe.model;

public class NFConfiguracoes {

	private boolean truncarDescricaoProduto;

	public boolean isTruncarDescricaoProduto() {
		return truncarDescricaoProduto;
	}

	public void setTruncarDescricaoProduto(boolean truncarDescricaoProduto) {
		this.truncarDescricaoProduto = truncarDescricaoProduto;
	}
	
}
