package br.com.prisanor.sinfnfeapi.model.nfeautorizacao;

import org.w3c.dom.Element;

import br.com.prisanor.sinfnfeapi.model.RetornoXMLBase;

/**
 * Lê o retEnviNFe v4.00. No modo síncrono (lote processado, com protNFe) o status e o motivo são os da NF-e (ex.: 100),
 * como o chamador espera; os demais dados do protNFe são lidos pelo ConsReciServRetXML.
 */
public class NfeAutorizacaoServRetXML extends RetornoXMLBase<NfeAutorizacaoServRet> {

	public NfeAutorizacaoServRetXML(String xml) {
		super(xml);
	}

	@Override
	public NfeAutorizacaoServRet gerarObjRetorno() {
		Element raiz = getElemento("retEnviNFe");
		if (raiz == null)
			raiz = getDocumento().getDocumentElement();
		Element infRec = getFilho(raiz, "infRec");
		NfeAutorizacaoServRet ret = new NfeAutorizacaoServRet();
		Element infProt = getFilho(getFilho(raiz, "protNFe"), "infProt");
		ret.setStatus(getTextoFilho(infProt != null ? infProt : raiz, "cStat"));
		ret.setMotivo(getTextoFilho(infProt != null ? infProt : raiz, "xMotivo"));
		ret.setTpAmb(getTextoFilho(raiz, "tpAmb"));
		ret.setVerAplic(getTextoFilho(raiz, "verAplic"));
		ret.setUf(getTextoFilho(raiz, "cUF"));
		ret.setDhRecebimento(getTextoFilho(raiz, "dhRecbto"));
		ret.setNRec(getTextoFilho(infRec, "nRec"));
		ret.setTMed(getTextoFilho(infRec, "tMed"));
		ret.setVersaoLeiaute(getVersao(raiz));
		return ret;
	}
}
