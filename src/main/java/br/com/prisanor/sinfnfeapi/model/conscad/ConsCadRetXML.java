/*
 * Reads a retConsCad response into a ConsCadRet. It finds retConsCad at any depth or namespace,
 * falling back to the document root, then takes its infCons child, falling back to that element
 * itself. Header fields come from the direct children of that element. Each direct infCad child is
 * then turned into a Cadastro, in document order.
 */
package br.com.prisanor.sinfnfeapi.model.conscad;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import br.com.prisanor.sinfnfeapi.model.RetornoXMLBase;

/** Lê o retConsCad v2.00: os campos do infCons e cada infCad (com o ender). */
public class ConsCadRetXML extends RetornoXMLBase<ConsCadRet> {

	public ConsCadRetXML(String xml) {
		super(xml);
	}

	@Override
	public ConsCadRet gerarObjRetorno() {
		Element raiz = getElemento("retConsCad");
		if (raiz == null)
			raiz = getDocumento().getDocumentElement();
		Element inf = getFilho(raiz, "infCons");
		// Without infCons, the header fields and infCad entries are read straight from the root
		// element.
		if (inf == null)
			inf = raiz;
		ConsCadRet ret = new ConsCadRet();
		ret.setStatus(getTextoFilho(inf, "cStat"));
		ret.setMotivo(getTextoFilho(inf, "xMotivo"));
		ret.uf = getTextoFilho(inf, "UF");
		ret.cnpj = getTextoFilho(inf, "CNPJ");
		ret.cpf = getTextoFilho(inf, "CPF");
		ret.dhCons = getTextoFilho(inf, "dhCons");
		// A loop is used because getFilho would return only the first infCad. Every matching child
		// is added, in order.
		for (Node n = inf.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && "infCad".equals(n.getLocalName()))
				ret.cadastros.add(lerCadastro((Element) n));
		return ret;
	}

	private static ConsCadRet.Cadastro lerCadastro(Element infCad) {
		ConsCadRet.Cadastro c = new ConsCadRet.Cadastro();
		c.ie = getTextoFilho(infCad, "IE");
		c.cnpj = getTextoFilho(infCad, "CNPJ");
		c.cpf = getTextoFilho(infCad, "CPF");
		c.uf = getTextoFilho(infCad, "UF");
		c.cSit = getTextoFilho(infCad, "cSit");
		c.indCredNFe = getTextoFilho(infCad, "indCredNFe");
		c.indCredCTe = getTextoFilho(infCad, "indCredCTe");
		c.xNome = getTextoFilho(infCad, "xNome");
		c.xFant = getTextoFilho(infCad, "xFant");
		c.xRegApur = getTextoFilho(infCad, "xRegApur");
		c.cnae = getTextoFilho(infCad, "CNAE");
		c.dIniAtiv = getTextoFilho(infCad, "dIniAtiv");
		// The ender element may be missing. getTextoFilho then returns null for each address
		// field, and getEndereco yields null.
		Element ender = getFilho(infCad, "ender");
		c.xLgr = getTextoFilho(ender, "xLgr");
		c.nro = getTextoFilho(ender, "nro");
		c.xCpl = getTextoFilho(ender, "xCpl");
		c.xBairro = getTextoFilho(ender, "xBairro");
		c.cMun = getTextoFilho(ender, "cMun");
		c.xMun = getTextoFilho(ender, "xMun");
		c.cep = getTextoFilho(ender, "CEP");
		return c;
	}
}
