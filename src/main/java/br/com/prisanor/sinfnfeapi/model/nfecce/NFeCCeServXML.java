package br.com.prisanor.sinfnfeapi.model.nfecce;

import br.com.prisanor.sinfnfeapi.model.EventoXMLBase;

/** Monta o envEvento da Carta de Correção: detEvento com xCorrecao e o xCondUso padrão. */
public class NFeCCeServXML extends EventoXMLBase<NFeCCeServ> {

	/** Condição de uso fixada pela SEFAZ (sem acentos, como no leiaute). */
	private static final String X_COND_USO = "A Carta de Correcao e disciplinada pelo paragrafo 1o-A do art. 7o do Convenio S/N,"
			+ " de 15 de dezembro de 1970 e pode ser utilizada para regularizacao de erro ocorrido na emissao de documento fiscal,"
			+ " desde que o erro nao esteja relacionado com: I - as variaveis que determinam o valor do imposto tais como:"
			+ " base de calculo, aliquota, diferenca de preco, quantidade, valor da operacao ou da prestacao;"
			+ " II - a correcao de dados cadastrais que implique mudanca do remetente ou do destinatario;"
			+ " III - a data de emissao ou de saida.";

	public NFeCCeServXML(NFeCCeServ serv) {
		super(serv);
	}

	@Override
	protected String gerarDetalhe() {
		return tag("xCorrecao", obrigatorio(getServ().getTexto(), "xCorrecao")) + tag("xCondUso", X_COND_USO);
	}
}
