/*
 * Turns a receipt-query or synchronous-send reply into a ConsReciServRet. gerarObjRetorno finds
 * the root element and copies the batch fields. It then reads protNFe/infProt into a nested
 * ConsReciServRetProtNFe and attaches it only when infProt is present.
 */
package br.com.prisanor.sinfnfeapi.model.consrecinfe;

import org.w3c.dom.Element;

import br.com.prisanor.sinfnfeapi.model.RetornoXMLBase;

/**
 * Lê o retConsReciNFe e também o retEnviNFe do envio síncrono: os campos do
 * lote e o primeiro protNFe (sem protNFe, ex.: cStat 105 ou 103, o protocolo
 * fica nulo).
 */
public class ConsReciServRetXML extends RetornoXMLBase<ConsReciServRet> {

	public ConsReciServRetXML(String xml) {
		super(xml);
	}

	@Override
	public ConsReciServRet gerarObjRetorno() {
		// Either root name is accepted. When getElemento finds neither, the document element is
		// used, so fields are still read from whatever root the reply has.
		Element raiz = getElemento("retConsReciNFe", "retEnviNFe");
		if (raiz == null)
			raiz = getDocumento().getDocumentElement();
		ConsReciServRet ret = new ConsReciServRet();
		ret.setStatus(getTextoFilho(raiz, "cStat"));
		ret.setMotivo(getTextoFilho(raiz, "xMotivo"));
		ret.setTpAmb(getTextoFilho(raiz, "tpAmb"));
		ret.setVerAplic(getTextoFilho(raiz, "verAplic"));
		// nRec is taken directly under the root first; only when that is null is it looked up
		// inside infRec.
		String nRec = getTextoFilho(raiz, "nRec");
		ret.setNRec(nRec != null ? nRec : getTextoFilho(getFilho(raiz, "infRec"), "nRec"));
		ret.setUf(getTextoFilho(raiz, "cUF"));
		ret.setDhRecebimento(getTextoFilho(raiz, "dhRecbto"));
		ret.setcMsg(getTextoFilho(raiz, "cMsg"));
		ret.setxMsg(getTextoFilho(raiz, "xMsg"));
		// The batch version comes from the root element.
		ret.setVersaoLeiaute(getVersao(raiz));
		Element protNFe = getFilho(raiz, "protNFe");
		Element infProt = getFilho(protNFe, "infProt");
		// Replies without a protocol, such as cStat 103 or 105, skip this block and leave the
		// result's protNFe null.
		if (infProt != null) {
			ConsReciServRetProtNFe prot = new ConsReciServRetProtNFe();
			prot.setStatus(getTextoFilho(infProt, "cStat"));
			prot.setMotivo(getTextoFilho(infProt, "xMotivo"));
			prot.setTpAmb(getTextoFilho(infProt, "tpAmb"));
			prot.setVerAplic(getTextoFilho(infProt, "verAplic"));
			prot.setChNFe(getTextoFilho(infProt, "chNFe"));
			prot.setDhRecebimento(getTextoFilho(infProt, "dhRecbto"));
			prot.setNProt(getTextoFilho(infProt, "nProt"));
			prot.setDigVal(getTextoFilho(infProt, "digVal"));
			prot.setcMsg(getTextoFilho(infProt, "cMsg"));
			prot.setxMsg(getTextoFilho(infProt, "xMsg"));
			// The version is read from the protNFe element, not from infProt, unlike every other
			// protocol field here.
			prot.setVersaoLeiaute(getVersao(protNFe));
			ret.setProtNFe(prot);
		}
		return ret;
	}
}
