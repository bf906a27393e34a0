// Exit registration of the SEFAZ stand-in (ServidorSefaz): RegistroSaida (envRegSaida) and CancRegistroSaida (cancRegSaida).
package sefaz;

import static sefaz.AutorizacaoNFe.REJ_ASSINATURA;
import static sefaz.AutorizacaoNFe.REJ_CNPJ_BASE;
import static sefaz.AutorizacaoNFe.REJ_DV;
import static sefaz.AutorizacaoNFe.REJ_SCHEMA;
import static sefaz.AutorizacaoNFe.casa;
import static sefaz.AutorizacaoNFe.cnpjDoCertificado;
import static sefaz.AutorizacaoNFe.digitoVerificador;
import static sefaz.AutorizacaoNFe.validarAssinatura;
import static sefaz.AutorizacaoNFe.valor;
import static sefaz.EventosNFe.REJ_CANCELADA;
import static sefaz.EventosNFe.REJ_NAO_CONSTA;
import static sefaz.EventosNFe.assinatura;
import static sefaz.EventosNFe.documentoProprio;
import static sefaz.EventosNFe.tamanho;
import static sefaz.ServidorSefaz.NS_NFE;
import static sefaz.ServidorSefaz.VER_APLIC;
import static sefaz.ServidorSefaz.agora;
import static sefaz.ServidorSefaz.filho;
import static sefaz.ServidorSefaz.tag;

import java.security.cert.X509Certificate;

import org.w3c.dom.Element;

import sefaz.EventosNFe.Rejeicao;
import sefaz.ServidorSefaz.Estado;
import sefaz.ServidorSefaz.Estado.NotaAutorizada;

/**
 * Registro de Saída (serviço estadual, leiaute v1.00 das classes JAXB do SINF; Id do elemento assinado = chave de acesso).
 * <p>
 * RegistroSaida: envRegSaida com um regSaida e a Signature depois dele; conferido nesta ordem: assinatura (297), Id =
 * chNFe (225), dígito da chave (236), NF-e autorizada aqui (217), CNPJ-base do certificado x emitente (213), NF-e
 * cancelada (218), Registro de Saída ativo da chave (204); senão 102 com o protocolo, que fica em {@link Estado#saidas}.
 * <p>
 * CancRegistroSaida: cancRegSaida com o infCanc (tpAmb, chNFe, nProt, xJust) e a Signature; assinatura (297), Id = chNFe
 * e xJust de 15 a 255 (225), dígito (236), NF-e (217), certificado (213), Registro de Saída ativo da chave (217), nProt
 * dele (222); senão 102 com o protocolo do cancelamento, e o registro deixa de estar ativo (a chave pode ter um novo).
 * <p>
 * Respostas retEnvRegSaida / retCancRegSaida v1.00: tpAmb, verAplic, cStat, xMotivo, chNFe, dhRecbto[, nProt].
 */
final class RegistroSaidaNFe {

	static final String REJ_DUPLICIDADE = "Rejeicao: Duplicidade de Registro de Saida";
	static final String REJ_SEM_REGISTRO = "Rejeicao: Registro de Saida nao consta na base de dados da SEFAZ";
	static final String REJ_PROTOCOLO = "Rejeicao: Protocolo difere do cadastrado";
	static final String HOMOLOGADO = "Registro de Saida homologado";
	static final String CANC_HOMOLOGADO = "Cancelamento de Registro de Saida homologado";

	private final Estado estado;

	RegistroSaidaNFe(Estado estado) {
		this.estado = estado;
	}

	// ---------- RegistroSaida ----------

	/** envRegSaida -> retEnvRegSaida: 102 com o nProt, ou a rejeição. */
	String registrar(Element msg) throws Exception {
		Element env = documentoProprio(msg), reg = filho(env, "regSaida");
		String chNFe = valor(reg, "chNFe"), nProt = null;
		Rejeicao rej = conferirRegistro(env, reg, chNFe);
		if (rej == null)
			estado.saidas.put(chNFe, nProt = estado.novoNumero('1', chNFe.substring(0, 2)));
		return retorno("retEnvRegSaida", valor(reg, "tpAmb"), rej == null ? "102" : rej.cStat(), rej == null ? HOMOLOGADO : rej.xMotivo(), chNFe,
				nProt);
	}

	/** A primeira regra que o envRegSaida quebra; null se pode ser registrado. */
	private Rejeicao conferirRegistro(Element env, Element reg, String chNFe) {
		X509Certificate cert = certificado(env, reg);
		if (cert == null)
			return new Rejeicao("297", REJ_ASSINATURA);
		if (!chNFe.equals(reg.getAttribute("Id")))
			return new Rejeicao("225", REJ_SCHEMA);
		Rejeicao rej = conferirNota(chNFe, cert);
		if (rej != null)
			return rej;
		if ("101".equals(estado.notas.get(chNFe).cStat))
			return new Rejeicao("218", REJ_CANCELADA);
		return estado.saidas.containsKey(chNFe) ? new Rejeicao("204", REJ_DUPLICIDADE + " [nProt:" + estado.saidas.get(chNFe) + "]") : null;
	}

	// ---------- CancRegistroSaida ----------

	/** cancRegSaida -> retCancRegSaida: 102 com o nProt do cancelamento, ou a rejeição. */
	String cancelar(Element msg) throws Exception {
		Element canc = documentoProprio(msg), inf = filho(canc, "infCanc");
		String chNFe = valor(inf, "chNFe"), nProt = null;
		Rejeicao rej = conferirCancelamento(canc, inf, chNFe);
		if (rej == null) {
			estado.saidas.remove(chNFe);
			nProt = estado.novoNumero('1', chNFe.substring(0, 2));
		}
		return retorno("retCancRegSaida", valor(inf, "tpAmb"), rej == null ? "102" : rej.cStat(), rej == null ? CANC_HOMOLOGADO : rej.xMotivo(),
				chNFe, nProt);
	}

	/** A primeira regra que o cancRegSaida quebra; null se pode ser cancelado. */
	private Rejeicao conferirCancelamento(Element canc, Element inf, String chNFe) {
		X509Certificate cert = certificado(canc, inf);
		if (cert == null)
			return new Rejeicao("297", REJ_ASSINATURA);
		if (!chNFe.equals(inf.getAttribute("Id")) || !tamanho(valor(inf, "xJust"), 15, 255))
			return new Rejeicao("225", REJ_SCHEMA);
		Rejeicao rej = conferirNota(chNFe, cert);
		if (rej != null)
			return rej;
		String ativo = estado.saidas.get(chNFe);
		if (ativo == null)
			return new Rejeicao("217", REJ_SEM_REGISTRO);
		return ativo.equals(valor(inf, "nProt")) ? null : new Rejeicao("222", REJ_PROTOCOLO);
	}

	// ---------- comum ----------

	/** O certificado da Signature filha de {@code pai} que assina {@code inf} (pelo Id); null se faltar ou não conferir. */
	private static X509Certificate certificado(Element pai, Element inf) {
		Element sig = assinatura(pai);
		return sig == null ? null : validarAssinatura(sig, inf, inf.getAttribute("Id"));
	}

	/** Regras da NF-e da chave (236, 217, 213); null se passa. */
	private Rejeicao conferirNota(String chNFe, X509Certificate cert) {
		if (digitoVerificador(chNFe.substring(0, 43)) != chNFe.charAt(43) - '0')
			return new Rejeicao("236", REJ_DV);
		NotaAutorizada nota = estado.notas.get(chNFe);
		if (nota == null)
			return new Rejeicao("217", REJ_NAO_CONSTA);
		String cnpjCert = cnpjDoCertificado(cert);
		if (cnpjCert != null && casa(nota.docEmitente, "\\d{14}") && !nota.docEmitente.startsWith(cnpjCert.substring(0, 8)))
			return new Rejeicao("213", REJ_CNPJ_BASE);
		return null;
	}

	private static String retorno(String raiz, String tpAmb, String cStat, String xMotivo, String chNFe, String nProt) {
		return "<" + raiz + " xmlns=\"" + NS_NFE + "\" versao=\"1.00\">" + tag("tpAmb", tpAmb) + tag("verAplic", VER_APLIC) + tag("cStat", cStat)
				+ tag("xMotivo", xMotivo) + tag("chNFe", chNFe) + tag("dhRecbto", agora()) + (nProt != null ? tag("nProt", nProt) : "") + "</" + raiz + ">";
	}
}
