/*
 * Mutable bean for a Veiculo record: placa, cidade, uf, descricao, rntc and an nseqTransportadora
 * field named like the one in Transportadora. Values are stored as given and start null.
 */
package br.com.prisanor.sinfnfe.model;

public class Veiculo {

	/**
	 * nseqTransportadora, cidade and descricao have setters only.
	 */
	private Integer nseqTransportadora;
	private String placa;
	private String cidade;
	private String uf;
	private String descricao;
	private String rntc;

	public Veiculo() {
	}

	public void setNseqTransportadora(Integer nseqTransportadora) {
		this.nseqTransportadora = nseqTransportadora;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getRntc() {
		return rntc;
	}

	public void setRntc(String rntc) {
		this.rntc = rntc;
	}

}
