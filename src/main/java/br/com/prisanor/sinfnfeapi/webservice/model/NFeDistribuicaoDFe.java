package br.com.prisanor.sinfnfeapi.webservice.model;

/** Distribuição de DF-e do AN (distDFeInt → retDistDFeInt); o Body leva o elemento da operação. */
public class NFeDistribuicaoDFe extends ClienteSoap {

	public NFeDistribuicaoDFe() {
		super("NFeDistribuicaoDFe", "nfeDistDFeInteresse");
	}

	public String execute(String dadosMsg, String codUf, String versaoDados, String url) throws Exception {
		return enviar(dadosMsg, codUf, versaoDados, url);
	}

	@Override
	protected String montarCorpo(String mensagem) {
		return "<nfeDistDFeInteresse xmlns=\"" + getNamespace() + "\"><nfeDadosMsg>" + mensagem + "</nfeDadosMsg></nfeDistDFeInteresse>";
	}
}
