/*
 * gerarObjRetorno takes the document held by RetornoXMLBase and copies thirteen child texts into a
 * new NFeInutilizacaoServRet. It looks first under infInut and otherwise under the root.
 */
package br.com.prisanor.sinfnfeapi.model.nfeinutilizacao;

import org.w3c.dom.Element;

import br.com.prisanor.sinfnfeapi.model.RetornoXMLBase;

/** Lê o retInutNFe v4.00 (os campos ficam no infInut; sem infInut, no próprio retInutNFe). */
public class NFeInutilizacaoServRetXML extends RetornoXMLBase<NFeInutilizacaoServRet> {

	public NFeInutilizacaoServRetXML(String xml) {
		super(xml);
	}

	@Override
	public NFeInutilizacaoServRet gerarObjRetorno() {
		Element raiz = getElemento("retInutNFe");
		// Falls back to the document element when getElemento finds no retInutNFe, so a reply
		// under another root name is still read.
		if (raiz == null)
			raiz = getDocumento().getDocumentElement();
		Element inf = getFilho(raiz, "infInut");
		// With this fallback the reads below work whether the values sit inside infInut or
		// directly under the root.
		if (inf == null)
			inf = raiz;
		NFeInutilizacaoServRet ret = new NFeInutilizacaoServRet();
		ret.setStatus(getTextoFilho(inf, "cStat"));
		ret.setMotivo(getTextoFilho(inf, "xMotivo"));
		ret.setTpAmb(getTextoFilho(inf, "tpAmb"));
		ret.setVersaoAplic(getTextoFilho(inf, "verAplic"));
		ret.setUf(getTextoFilho(inf, "cUF"));
		ret.setAno(getTextoFilho(inf, "ano"));
		ret.setCnpj(getTextoFilho(inf, "CNPJ"));
		ret.setModelo(getTextoFilho(inf, "mod"));
		ret.setSerie(getTextoFilho(inf, "serie"));
		ret.setNfInicial(getTextoFilho(inf, "nNFIni"));
		ret.setNfFinal(getTextoFilho(inf, "nNFFin"));
		ret.setDhRecebimento(getTextoFilho(inf, "dhRecbto"));
		ret.setNProt(getTextoFilho(inf, "nProt"));
		return ret;
	}
}
