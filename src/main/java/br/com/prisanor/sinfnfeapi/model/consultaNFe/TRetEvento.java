/*
 * JAXB mapping for the registration SEFAZ returns for an event, used as the retEvento part of
 * TProcEvento. The named infEvento fields are bound in propOrder order. Any later, unmapped
 * elements go into outros, and an optional Signature is kept as a DOM Element. Only getters exist,
 * so the class is read after unmarshalling rather than filled by code.
 */
package br.com.prisanor.sinfnfeapi.model.consultaNFe;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/** Registro do evento pela SEFAZ (retEvento v1.00), completo: infEvento e a Signature opcional (guardada como DOM). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEvento", propOrder = { "infEvento", "signature" })
public class TRetEvento {

	// Required, like the evento's infEvento.
	@XmlElement(required = true)
	private InfEvento infEvento;
	/** ds:Signature, quando a SEFAZ assina o retEvento. */
	@XmlAnyElement
	private Element signature;
	// The versao attribute of the retEvento element.
	@XmlAttribute(name = "versao", required = true)
	private String versao;

	public InfEvento getInfEvento() {
		return infEvento;
	}

	// outros is last in propOrder, so unmapped trailing elements are written after nProt when
	// marshalling.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "chNFe", "tpEvento", "xEvento", "nSeqEvento",
			"cOrgaoAutor", "CNPJDest", "CPFDest", "emailDest", "dhRegEvento", "nProt", "outros" })
	public static class InfEvento {

		private String tpAmb;
		private String verAplic;
		private String cOrgao;
		private String cStat;
		private String xMotivo;
		private String chNFe;
		private String tpEvento;
		private String xEvento;
		private String nSeqEvento;
		private String cOrgaoAutor;
		// Recipient CNPJ and CPF, as two separate fields because the XML has separate elements for
		// each.
		private String CNPJDest;
		private String CPFDest;
		private String emailDest;
		private String dhRegEvento;
		private String nProt;
		/** Elementos seguintes, não mapeados (ex.: chNFePend), guardados para o XML gerado de volta ficar igual. */
		@XmlAnyElement
		private List<Element> outros;
		// Unlike the event's Id, this attribute is not marked required.
		@XmlAttribute(name = "Id")
		private String id;

		public String getTpAmb() {
			return tpAmb;
		}

		public String getCStat() {
			return cStat;
		}

		public String getXMotivo() {
			return xMotivo;
		}

		public String getChNFe() {
			return chNFe;
		}

		public String getTpEvento() {
			return tpEvento;
		}

		public String getCNPJDest() {
			return CNPJDest;
		}

		public String getDhRegEvento() {
			return dhRegEvento;
		}
	}
}
