package br.com.prisanor.sinfnfeapi.model.nferegistrosaida;

import org.w3c.dom.Element;

import br.com.prisanor.sinfnfeapi.model.RetornoXMLBase;

/** Lê o retEnvRegSaida v1.00 (tpAmb, verAplic, cStat, xMotivo, chNFe, dhRecbto, nProt). */
public class NfeRegistroSaidaServRetXML extends RetornoXMLBase<NfeRegistroSaidaServRet> {

	private final String raiz;

	public NfeRegistroSaidaServRetXML(String xml) {
		this(xml, "retEnvRegSaida");
	}

	/** Para o retorno do cancelamento, de mesmos campos com outra raiz. */
	protected NfeRegistroSaidaServRetXML(String xml, String raiz) {
		super(xml);
		this.raiz = raiz;
	}

	/** Os campos são os filhos da raiz esperada; sem ela, os do elemento raiz do documento. */
	@Override
	public NfeRegistroSaidaServRet gerarObjRetorno() {
		Element ret = getElemento(raiz);
		if (ret == null)
			ret = getDocumento().getDocumentElement();
		NfeRegistroSaidaServRet obj = new NfeRegistroSaidaServRet();
		obj.setTpAmb(getTextoFilho(ret, "tpAmb"));
		obj.setVerAplic(getTextoFilho(ret, "verAplic"));
		obj.setStatus(getTextoFilho(ret, "cStat"));
		obj.setMotivo(getTextoFilho(ret, "xMotivo"));
		obj.setChNFe(getTextoFilho(ret, "chNFe"));
		obj.setDhRecbto(getTextoFilho(ret, "dhRecbto"));
		obj.setNProt(getTextoFilho(ret, "nProt"));
		return obj;
	}
}
