/*
 * Holds one web service endpoint: id, state, environment, service, version and URL, all filled
 * through setters. Only the URL has a getter, so it is the only value this class hands back.
 */
package br.com.prisanor.sinfnfe.model.webservicenfe;

public class WebserviceNFe {

	private Integer id;
	private String uf;
	private String ambiente;
	private String servico;
	private String url;
	private String versao;

	public WebserviceNFe() {
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public void setServico(String servico) {
		this.servico = servico;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

}
