/*
 * JAXB mapping for a signed NF-e event, used as the evento part of TProcEvento. Fields bind by
 * name in propOrder order. The Signature and every detEvento child are kept as DOM Elements
 * through @XmlAnyElement, so their content passes through unmarshalling and marshalling without
 * being mapped to fields.
 */
package br.com.prisanor.sinfnfeapi.model.consultaNFe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/** Evento da NF-e (evento v1.00), completo: infEvento e a Signature (guardada como DOM, sem alteração). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = { "infEvento", "signature" })
public class TEvento {

	// Marked required, so marshalling treats a missing infEvento as a schema violation rather than
	// omitting it.
	@XmlElement(required = true)
	private InfEvento infEvento;
	/** ds:Signature. */
	@XmlAnyElement
	private Element signature;
	// The versao attribute on the evento element itself, separate from the one on detEvento.
	@XmlAttribute(name = "versao", required = true)
	private String versao;

	public InfEvento getInfEvento() {
		return infEvento;
	}

	// propOrder fixes the element order when marshalling. The uppercase CNPJ and CPF field names
	// give element names that match the XML exactly.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "cOrgao", "tpAmb", "CNPJ", "CPF", "chNFe", "dhEvento", "tpEvento", "nSeqEvento", "verEvento", "detEvento" })
	public static class InfEvento {

		private String cOrgao;
		private String tpAmb;
		private String CNPJ;
		private String CPF;
		private String chNFe;
		private String dhEvento;
		private String tpEvento;
		private String nSeqEvento;
		private String verEvento;
		private DetEvento detEvento;
		// Id attribute of infEvento, kept so that marshalling writes it back.
		@XmlAttribute(name = "Id", required = true)
		private String id;

		public String getTpAmb() {
			return tpAmb;
		}

		public String getChNFe() {
			return chNFe;
		}

		public String getDhEvento() {
			return dhEvento;
		}

		public String getTpEvento() {
			return tpEvento;
		}

		public DetEvento getDetEvento() {
			return detEvento;
		}

		/** Detalhe do evento: os elementos (DOM) como vieram; na CC-e, descEvento, xCorrecao e xCondUso. */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "any" })
		public static class DetEvento {

			// Every child element of detEvento, in document order, whatever its name.
			@XmlAnyElement
			private List<Element> any;
			@XmlAttribute(name = "versao", required = true)
			private String versao;

			public List<Element> getAny() {
				// Created on demand, so callers get an empty list instead of null when detEvento
				// had no children, and additions through it stay on the object.
				if (any == null)
					any = new ArrayList<Element>();
				return any;
			}
		}
	}
}
