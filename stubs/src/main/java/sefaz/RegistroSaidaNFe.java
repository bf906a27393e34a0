// Exit registration of the SEFAZ stand-in (ServidorSefaz): RegistroSaida (envRegSaida) and CancRegistroSaida (cancRegSaida).
package sefaz;

import static sefaz.AutorizacaoNFe.REJ_AMBIENTE;
import static sefaz.AutorizacaoNFe.REJ_ASSINATURA;
import static sefaz.AutorizacaoNFe.REJ_CNPJ_BASE;
import static sefaz.AutorizacaoNFe.REJ_DV;
import static sefaz.AutorizacaoNFe.REJ_SCHEMA;
import static sefaz.AutorizacaoNFe.casa;
import static sefaz.AutorizacaoNFe.cnpjDoCertificado;
import static sefaz.AutorizacaoNFe.digitoVerificador;
import static sefaz.AutorizacaoNFe.filhos;
import static sefaz.AutorizacaoNFe.validarAssinatura;
import static sefaz.AutorizacaoNFe.valor;
import static sefaz.AutorizacaoNFe.xml;
import static sefaz.EventosNFe.DATA_HORA;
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
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import sefaz.EventosNFe.Rejeicao;
import sefaz.ServidorSefaz.Estado;
import sefaz.ServidorSefaz.Estado.NotaAutorizada;
import sefaz.ServidorSefaz.Estado.SaidaRegistrada;

/**
 * Registro de Saída (serviço estadual, leiaute v1.00 das classes JAXB do SINF; Id do elemento assinado = chave de acesso).
 * <p>
 * RegistroSaida: envRegSaida com um regSaida (tpAmb, chNFe, nSeqRegSaida, dtHrRegSaida, placaVeiculo/placaCarreta
 * opcionais) e a Signature depois dele; conferido nesta ordem: estrutura (225), assinatura (297), campos e Id = chNFe
 * (225), dígito da chave (236), NF-e autorizada aqui (217), ambiente da NF-e (252), CNPJ-base do certificado x emitente
 * (213), NF-e cancelada (218), Registro de Saída ativo da chave (204); senão 102 com o protocolo, registrado em
 * {@link Estado#registrosSaida}.
 * <p>
 * CancRegistroSaida: cancRegSaida com o infCanc (tpAmb, chNFe, nProt, xJust) e a Signature; estrutura (225), assinatura
 * (297), campos (225), dígito (236), NF-e (217), ambiente (252), certificado (213), Registro de Saída ativo da chave
 * (217), nProt dele (222); senão 102 com o protocolo do cancelamento, e o registro deixa de estar ativo (a chave pode ter
 * um novo Registro de Saída).
 * <p>
 * Respostas retEnvRegSaida / retCancRegSaida v1.00: tpAmb, verAplic, cStat, xMotivo, chNFe, dhRecbto[, nProt].
 */
final class RegistroSaidaNFe {

	static final String REJ_DUPLICIDADE = "Rejeicao: Duplicidade de Registro de Saida";
	static final String REJ_SEM_REGISTRO = "Rejeicao: Registro de Saida nao consta na base de dados da SEFAZ";
	static final String REJ_PROTOCOLO = "Rejeicao: Protocolo difere do cadastrado";
	static final String HOMOLOGADO = "Registro de Saida homologado";
	static final String CANC_HOMOLOGADO = "Cancelamento de Registro de Saida homologado";

	/** Placa (TVeiculo/placa da NF-e 4.00) e UF (TUf) das placas do veículo e da carreta. */
	private static final String PLACA = "[A-Z]{2,3}[0-9]{4}|[A-Z]{3,4}[0-9]{3}|[A-Z0-9]{7}";
	private static final String UF = "AC|AL|AM|AP|BA|CE|DF|ES|GO|MA|MG|MS|MT|PA|PB|PE|PI|PR|RJ|RN|RO|RR|RS|SC|SE|SP|TO|EX";

	private final Estado estado;

	RegistroSaidaNFe(Estado estado) {
		this.estado = estado;
	}

	// ---------- RegistroSaida ----------

	/** envRegSaida -> retEnvRegSaida: 102 com o nProt, ou a rejeição. */
	String registrar(Element msg) throws Exception {
		Element env = documentoProprio(msg);
		List<Element> regs = filhos(env, "regSaida");
		Element reg = regs.size() == 1 ? regs.get(0) : null;
		String tpAmb = valor(reg, "tpAmb"), chNFe = valor(reg, "chNFe"), dhRecbto = agora(), nProt = null;
		Rejeicao rej = conferirRegistro(env, reg);
		if (rej == null) {
			nProt = estado.novoNumero('1', chNFe.substring(0, 2));
			estado.registrosSaida.computeIfAbsent(chNFe, k -> new ArrayList<>()).add(new SaidaRegistrada(chNFe, tpAmb,
					valor(reg, "nSeqRegSaida"), valor(reg, "dtHrRegSaida"), nProt, dhRecbto, xml(env)));
		}
		return retorno("retEnvRegSaida", tpAmb, rej == null ? "102" : rej.cStat(), rej == null ? HOMOLOGADO : rej.xMotivo(), chNFe, dhRecbto, nProt);
	}

	/** A primeira regra que o envRegSaida quebra; null se pode ser registrado. */
	private Rejeicao conferirRegistro(Element env, Element reg) {
		if (!"envRegSaida".equals(env.getLocalName()) || !NS_NFE.equals(env.getNamespaceURI()) || !"1.00".equals(env.getAttribute("versao"))
				|| !casa(valor(env, "idLote"), "\\d{1,15}") || reg == null || !NS_NFE.equals(reg.getNamespaceURI()))
			return new Rejeicao("225", REJ_SCHEMA);
		X509Certificate cert = certificado(env, reg);
		if (cert == null)
			return new Rejeicao("297", REJ_ASSINATURA);
		if (!regBemFormado(reg))
			return new Rejeicao("225", REJ_SCHEMA);
		String chNFe = valor(reg, "chNFe");
		Rejeicao rej = conferirNota(chNFe, valor(reg, "tpAmb"), cert);
		if (rej != null)
			return rej;
		if ("101".equals(estado.notas.get(chNFe).cStat))
			return new Rejeicao("218", REJ_CANCELADA);
		SaidaRegistrada ativo = ativo(chNFe);
		return ativo != null ? new Rejeicao("204", REJ_DUPLICIDADE + " [nProt:" + ativo.nProt + "]") : null;
	}

	/** Campos do regSaida (225): versão, tpAmb, chave, Id = chave, nSeqRegSaida, dtHrRegSaida e as placas presentes. */
	private static boolean regBemFormado(Element reg) {
		String chNFe = valor(reg, "chNFe");
		if (!"1.00".equals(reg.getAttribute("versao")) || !casa(valor(reg, "tpAmb"), "[12]") || !casa(chNFe, "\\d{44}")
				|| !chNFe.equals(reg.getAttribute("Id")) || !casa(valor(reg, "nSeqRegSaida"), "[1-9]\\d{0,2}")
				|| !casa(valor(reg, "dtHrRegSaida"), DATA_HORA))
			return false;
		for (String nome : new String[] { "placaVeiculo", "placaCarreta" }) {
			List<Element> placas = filhos(reg, nome);
			if (placas.size() > 1 || placas.size() == 1 && (!casa(valor(placas.get(0), "numPlaca"), PLACA) || !casa(valor(placas.get(0), "cUF"), UF)))
				return false;
		}
		return true;
	}

	// ---------- CancRegistroSaida ----------

	/** cancRegSaida -> retCancRegSaida: 102 com o nProt do cancelamento, ou a rejeição. */
	String cancelar(Element msg) throws Exception {
		Element canc = documentoProprio(msg), inf = filho(canc, "infCanc");
		String tpAmb = valor(inf, "tpAmb"), chNFe = valor(inf, "chNFe"), dhRecbto = agora(), nProt = null;
		Rejeicao rej = conferirCancelamento(canc, inf);
		if (rej == null) {
			SaidaRegistrada ativo = ativo(chNFe);
			nProt = estado.novoNumero('1', chNFe.substring(0, 2));
			ativo.nProtCanc = nProt;
			ativo.dhCanc = dhRecbto;
			ativo.xJustCanc = valor(inf, "xJust");
		}
		return retorno("retCancRegSaida", tpAmb, rej == null ? "102" : rej.cStat(), rej == null ? CANC_HOMOLOGADO : rej.xMotivo(), chNFe, dhRecbto,
				nProt);
	}

	/** A primeira regra que o cancRegSaida quebra; null se pode ser cancelado. */
	private Rejeicao conferirCancelamento(Element canc, Element inf) {
		if (!"cancRegSaida".equals(canc.getLocalName()) || !NS_NFE.equals(canc.getNamespaceURI()) || !"1.00".equals(canc.getAttribute("versao"))
				|| inf == null || !NS_NFE.equals(inf.getNamespaceURI()))
			return new Rejeicao("225", REJ_SCHEMA);
		X509Certificate cert = certificado(canc, inf);
		if (cert == null)
			return new Rejeicao("297", REJ_ASSINATURA);
		String tpAmb = valor(inf, "tpAmb"), chNFe = valor(inf, "chNFe"), nProt = valor(inf, "nProt");
		if (!casa(tpAmb, "[12]") || !casa(chNFe, "\\d{44}") || !chNFe.equals(inf.getAttribute("Id")) || !casa(nProt, "\\d{15}")
				|| !tamanho(valor(inf, "xJust"), 15, 255))
			return new Rejeicao("225", REJ_SCHEMA);
		Rejeicao rej = conferirNota(chNFe, tpAmb, cert);
		if (rej != null)
			return rej;
		SaidaRegistrada ativo = ativo(chNFe);
		if (ativo == null)
			return new Rejeicao("217", REJ_SEM_REGISTRO);
		return ativo.nProt.equals(nProt) ? null : new Rejeicao("222", REJ_PROTOCOLO);
	}

	// ---------- comum ----------

	/** O certificado da Signature filha de {@code pai} que assina {@code inf} (pelo Id); null se faltar ou não conferir. */
	private static X509Certificate certificado(Element pai, Element inf) {
		Element sig = assinatura(pai);
		return sig == null || inf.getAttribute("Id").isEmpty() ? null : validarAssinatura(sig, inf, inf.getAttribute("Id"));
	}

	/** Regras da NF-e da chave (236, 217, 252, 213); null se passa. */
	private Rejeicao conferirNota(String chNFe, String tpAmb, X509Certificate cert) {
		if (digitoVerificador(chNFe.substring(0, 43)) != chNFe.charAt(43) - '0')
			return new Rejeicao("236", REJ_DV);
		NotaAutorizada nota = estado.notas.get(chNFe);
		if (nota == null)
			return new Rejeicao("217", REJ_NAO_CONSTA);
		if (!tpAmb.equals(nota.tpAmb))
			return new Rejeicao("252", REJ_AMBIENTE);
		String cnpjCert = cnpjDoCertificado(cert);
		if (cnpjCert != null && casa(nota.docEmitente, "\\d{14}") && !nota.docEmitente.startsWith(cnpjCert.substring(0, 8)))
			return new Rejeicao("213", REJ_CNPJ_BASE);
		return null;
	}

	/** O Registro de Saída ativo (não cancelado) da chave; null se não houver. */
	private SaidaRegistrada ativo(String chNFe) {
		List<SaidaRegistrada> l = estado.registrosSaida.getOrDefault(chNFe, List.of());
		return l.isEmpty() || !l.get(l.size() - 1).ativo() ? null : l.get(l.size() - 1);
	}

	private static String retorno(String raiz, String tpAmb, String cStat, String xMotivo, String chNFe, String dhRecbto, String nProt) {
		return "<" + raiz + " xmlns=\"" + NS_NFE + "\" versao=\"1.00\">" + tag("tpAmb", casa(tpAmb, "[12]") ? tpAmb : "2")
				+ tag("verAplic", VER_APLIC) + tag("cStat", cStat) + tag("xMotivo", xMotivo) + (casa(chNFe, "\\d{44}") ? tag("chNFe", chNFe) : "")
				+ tag("dhRecbto", dhRecbto) + (nProt != null ? tag("nProt", nProt) : "") + "</" + raiz + ">";
	}
}
