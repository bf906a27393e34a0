package br.com.prisanor.sinfnfeapi.model.nfeconsulta;

import org.w3c.dom.Element;

import br.com.prisanor.sinfnfeapi.model.RetornoXMLBase;

/**
 * Lê o retConsSitNFe v4.00: cStat, xMotivo, tpAmb, cUF e chNFe do próprio
 * retConsSitNFe; nProt, digVal, cMsg e xMsg do protNFe/infProt; verAplic,
 * dhRecbto e versao do protocolo (a autorização da NF-e) se houver protNFe,
 * senão do retConsSitNFe (a consulta).
 */
public class NFeConsultaServRetXML extends RetornoXMLBase<NFeConsultaServRet> {

	public NFeConsultaServRetXML(String xml) {
		super(xml);
	}

	@Override
	public NFeConsultaServRet gerarObjRetorno() {
		Element raiz = getElemento("retConsSitNFe");
		if (raiz == null)
			raiz = getDocumento().getDocumentElement();
		Element protNFe = getFilho(raiz, "protNFe");
		Element infProt = getFilho(protNFe, "infProt");
		Element prot = infProt != null ? infProt : raiz;
		NFeConsultaServRet ret = new NFeConsultaServRet();
		ret.setStatus(getTextoFilho(raiz, "cStat"));
		ret.setMotivo(getTextoFilho(raiz, "xMotivo"));
		ret.setTpAmb(getTextoFilho(raiz, "tpAmb"));
		ret.setUf(getTextoFilho(raiz, "cUF"));
		String chNFe = getTextoFilho(raiz, "chNFe");
		ret.setChNFe(chNFe != null ? chNFe : getTextoFilho(infProt, "chNFe"));
		ret.setVerAplic(getTextoFilho(prot, "verAplic"));
		ret.setDhRecebimento(getTextoFilho(prot, "dhRecbto"));
		ret.setVersaoLeiaute(getVersao(infProt != null ? protNFe : raiz));
		ret.setNProt(getTextoFilho(infProt, "nProt"));
		ret.setDigVal(getTextoFilho(infProt, "digVal"));
		ret.setcMsg(getTextoFilho(infProt, "cMsg"));
		ret.setxMsg(getTextoFilho(infProt, "xMsg"));
		return ret;
	}
}
