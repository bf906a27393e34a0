/*
 * Supplies the EPEC detEvento content to EventoXMLBase, taking the request object through getServ.
 * The mandatory fields go through obrigatorio. The recipient document is chosen by priority, and
 * the monetary totals are formatted by valor.
 */
package br.com.prisanor.sinfnfeapi.model.epecevento;

import java.math.BigDecimal;

import br.com.prisanor.sinfnfeapi.model.EventoXMLBase;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

/**
 * Monta o envEvento do EPEC: detEvento com cOrgaoAutor, tpAutor, verAplic,
 * dhEmi, tpNF, IE e dest (UF, CNPJ|CPF|idEstrangeiro, IE, vNF, vICMS, vST).
 */
public class EPECEventoServXML extends EventoXMLBase<EPECEventoServ> {

	public EPECEventoServXML(EPECEventoServ serv) {
		super(serv);
	}

	@Override
	protected String gerarDetalhe() {
		EPECEventoServ s = getServ();
		String docDest;
		// Priority CNPJ, then CPF, then idEstrangeiro. For example, with a blank CNPJ and CPF "
		// 123 ", the output is <CPF>123</CPF>. Values are only trimmed, not stripped of
		// punctuation.
		if (!Funcoes.isClear(s.getCnpjDestinatario()))
			docDest = tag("CNPJ", s.getCnpjDestinatario().trim());
		else if (!Funcoes.isClear(s.getCpfDestinatario()))
			docDest = tag("CPF", s.getCpfDestinatario().trim());
		else
			docDest = tag("idEstrangeiro", s.getIdEstrangeiroDestinatario() == null ? "" : s.getIdEstrangeiroDestinatario().trim());
		// Each obrigatorio call throws when its value is missing, so an incomplete request fails
		// before any XML is returned. The elements appear in the output in exactly the order
		// written here.
		return tag("cOrgaoAutor", obrigatorio(s.getUfAutorEvento(), "cOrgaoAutor"))
				+ tag("tpAutor", obrigatorio(s.getTipoAutor(), "tpAutor"))
				+ tag("verAplic", obrigatorio(s.getVersaoAplicativoAutor(), "verAplic"))
				+ tag("dhEmi", obrigatorio(s.getDataHoraEmissao(), "dhEmi"))
				+ tag("tpNF", obrigatorio(s.getTipoNF(), "tpNF"))
				+ tag("IE", obrigatorio(s.getIeEmitente(), "IE do emitente"))
				+ "<dest>"
				+ tag("UF", obrigatorio(s.getUfDestinatario(), "UF do destinatário"))
				+ docDest
				+ tag("IE", Funcoes.isClear(s.getIeDestinatario()) ? null : s.getIeDestinatario().trim())
				+ tag("vNF", valor(s.getValorTotalNF()))
				+ tag("vICMS", valor(s.getValorTotalICMS()))
				+ tag("vST", valor(s.getValorTotalICMSST()))
				+ "</dest>";
	}

	/** Valor com 2 casas e ponto; nulo vale 0.00. */
	private static String valor(BigDecimal v) {
		// Always formats with the same flag, so every total gets the same format.
		return Funcoes.parseBigDecimalToStr(v == null ? BigDecimal.ZERO : v, true);
	}
}
