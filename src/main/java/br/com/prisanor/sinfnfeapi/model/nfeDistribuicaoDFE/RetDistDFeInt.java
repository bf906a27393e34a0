package br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Retorno da distribuição de DF-e (retDistDFeInt v1.01): cStat (137 = nenhum
 * documento, 138 = documentos localizados, 632/640/656... = rejeições), o
 * último e o maior NSU e, se houver documentos, o lote de docZip.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tpAmb", "verAplic", "cStat", "xMotivo", "dhResp", "ultNSU", "maxNSU", "loteDistDFeInt" })
@XmlRootElement(name = "retDistDFeInt")
public class RetDistDFeInt {

	// With FIELD access every field is mapped, so each element field here must also appear in
	// propOrder, in this order, or JAXB rejects the class.
	private String tpAmb;
	private String verAplic;
	private String cStat;
	private String xMotivo;
	private String dhResp;
	private String ultNSU;
	private String maxNSU;
	private LoteDistDFeInt loteDistDFeInt;
	// Attributes stay out of propOrder.
	@XmlAttribute(name = "versao")
	private String versao;

	public String getCStat() {
		return cStat;
	}

	public String getXMotivo() {
		return xMotivo;
	}

	public String getUltNSU() {
		return ultNSU;
	}

	public String getMaxNSU() {
		return maxNSU;
	}

	/** O lote de documentos; nulo quando não veio (ex.: 137, rejeições). */
	public LoteDistDFeInt getLoteDistDFeInt() {
		return loteDistDFeInt;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class LoteDistDFeInt {

		private List<DocZip> docZip;

		/** Os documentos, na ordem do XML; lista vazia se não houver. */
		public List<DocZip> getDocZip() {
			// JAXB leaves the field null when the lote has no docZip, so it is created here on
			// first read. Callers get this same list, and changes to it stay in the lote.
			if (docZip == null)
				docZip = new ArrayList<DocZip>();
			return docZip;
		}

		/**
		 * Um documento: o XML (resNFe, procNFe, resEvento, procEventoNFe)
		 * compactado em GZip, em base64 no XML; schema diz qual é
		 * (ex.: "resNFe_v1.01.xsd", "procNFe_v4.00.xsd").
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class DocZip {

			@XmlValue
			private byte[] value;
			@XmlAttribute(name = "NSU", required = true)
			private String NSU;
			@XmlAttribute(name = "schema", required = true)
			private String schema;

			/** O conteúdo GZip (já sem o base64); descompacte com ZipUtils.unzip. */
			public byte[] getValue() {
				return value;
			}

			public String getNSU() {
				return NSU;
			}

			public String getSchema() {
				return schema;
			}
		}
	}
}
