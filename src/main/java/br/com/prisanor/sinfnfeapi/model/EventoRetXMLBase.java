package br.com.prisanor.sinfnfeapi.model;

import java.util.function.Supplier;

import org.w3c.dom.Element;

/**
 * Base dos leitores do retEnvEvento v1.00: o cStat/xMotivo do lote e o
 * primeiro retEvento/infEvento. Status e motivo do retorno são os do evento;
 * sem retEvento, os do lote.
 *
 * @param <T> o retorno do evento
 */
public abstract class EventoRetXMLBase<T extends EventoRetBase> extends RetornoXMLBase<T> {

	private final Supplier<T> fabrica;

	protected EventoRetXMLBase(String xml, Supplier<T> fabrica) {
		super(xml);
		this.fabrica = fabrica;
	}

	@Override
	public T gerarObjRetorno() {
		Element lote = getElemento("retEnvEvento");
		if (lote == null)
			lote = getDocumento().getDocumentElement();
		Element retEvento = getElemento("retEvento");
		Element inf = getFilho(retEvento, "infEvento");
		T ret = fabrica.get();
		ret.setStatusLote(getTextoFilho(lote, "cStat"));
		ret.setMotivoLote(getTextoFilho(lote, "xMotivo"));
		Element fonte = inf != null ? inf : lote;
		ret.setStatus(getTextoFilho(fonte, "cStat"));
		ret.setMotivo(getTextoFilho(fonte, "xMotivo"));
		ret.setTpAmb(getTextoFilho(fonte, "tpAmb"));
		ret.setVerAplic(getTextoFilho(fonte, "verAplic"));
		ret.setUf(getTextoFilho(fonte, "cOrgao"));
		ret.setChNFe(getTextoFilho(inf, "chNFe"));
		ret.setTpEvento(getTextoFilho(inf, "tpEvento"));
		ret.setxEvento(getTextoFilho(inf, "xEvento"));
		ret.setNSeqEvento(getTextoFilho(inf, "nSeqEvento"));
		ret.setDhRegEvento(getTextoFilho(inf, "dhRegEvento"));
		ret.setNProt(getTextoFilho(inf, "nProt"));
		ret.setVersaoLeiaute(getVersao(retEvento != null ? retEvento : lote));
		return ret;
	}
}
