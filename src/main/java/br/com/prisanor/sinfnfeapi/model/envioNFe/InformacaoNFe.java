package br.com.prisanor.sinfnfeapi.model.envioNFe;

/** Informações da NF-e (elemento infNFe): o identificador é o atributo Id, "NFe" + chave de acesso (44 dígitos). */
public class InformacaoNFe {

	private String identificador;

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}
}
