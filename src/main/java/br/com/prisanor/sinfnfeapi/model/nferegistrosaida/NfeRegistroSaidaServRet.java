/*
 * Filled by NfeRegistroSaidaServRetXML for both retEnvRegSaida and retCancRegSaida, with status
 * and motivo kept in RetornoBase. Only chNFe and nProt have getters. tpAmb, verAplic and dhRecbto
 * reach callers only through the labelled lines that adicionarCampos passes to campo.
 */
package br.com.prisanor.sinfnfeapi.model.nferegistrosaida;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/**
 * Retorno do Registro de Saída (retEnvRegSaida) e do seu cancelamento
 * (retCancRegSaida), que têm os mesmos campos; 102 = homologado.
 */
public class NfeRegistroSaidaServRet extends RetornoBase {

	private String tpAmb;
	private String verAplic;
	private String chNFe;
	private String dhRecbto;
	private String nProt;

	public void setTpAmb(String tpAmb) {
		this.tpAmb = tpAmb;
	}

	public void setVerAplic(String verAplic) {
		this.verAplic = verAplic;
	}

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String chNFe) {
		this.chNFe = chNFe;
	}

	/**
	 * Field and setter keep the tag name dhRecbto, where the other replies use dhRecebimento.
	 */
	public void setDhRecbto(String dhRecbto) {
		this.dhRecbto = dhRecbto;
	}

	public String getNProt() {
		return nProt;
	}

	public void setNProt(String nProt) {
		this.nProt = nProt;
	}

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		campo(sb, indent, "Ambiente", tpAmb);
		campo(sb, indent, "Versão do aplicativo", verAplic);
		campo(sb, indent, "Chave", chNFe);
		campo(sb, indent, "Data/hora do recebimento", dhRecbto);
		campo(sb, indent, "Protocolo", nProt);
	}
}
