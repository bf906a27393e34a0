package br.com.prisanor.sinfnfeapi.model.conscad;

import br.com.prisanor.sinfnfeapi.model.XMLEnvioBase;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

/** Monta o ConsCad v2.00 (infCons: xServ CONS-CAD, UF e CNPJ, ou CPF se não houver CNPJ). */
public class ConsCadXML extends XMLEnvioBase {

	private final ConsCad consCad;

	public ConsCadXML(ConsCad consCad) {
		this.consCad = consCad;
	}

	/** @throws IllegalStateException sem UF ou sem CNPJ/CPF */
	@Override
	protected String gerarXml() {
		String doc;
		if (!Funcoes.isClear(consCad.getCnpj()))
			doc = tag("CNPJ", consCad.getCnpj().replaceAll("\\D", ""));
		else if (!Funcoes.isClear(consCad.getCpf()))
			doc = tag("CPF", consCad.getCpf().replaceAll("\\D", ""));
		else
			throw new IllegalStateException("Campo obrigatório não informado: CNPJ ou CPF do contribuinte");
		return "<ConsCad xmlns=\"" + NAMESPACE_NFE + "\" versao=\""
				+ Funcoes.parseBigDecimalToStr(consCad.getVersaoLeiaute(), true) + "\">"
				+ "<infCons>"
				+ tag("xServ", "CONS-CAD")
				+ tag("UF", obrigatorio(consCad.getUf(), "UF").toUpperCase())
				+ doc
				+ "</infCons></ConsCad>";
	}
}
