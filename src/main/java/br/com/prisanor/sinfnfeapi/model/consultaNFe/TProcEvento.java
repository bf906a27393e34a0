package br.com.prisanor.sinfnfeapi.model.consultaNFe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Evento com o seu registro (procEventoNFe v1.00): o evento assinado e o
 * retEvento. Gerado de volta (XMLConverter.marshallObject) sai como
 * {@code <procEventoNFe>}, com a assinatura do evento ainda válida.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = { "evento", "retEvento" })
@XmlRootElement(name = "procEventoNFe")
public class TProcEvento {

	@XmlElement(required = true)
	private TEvento evento;
	@XmlElement(required = true)
	private TRetEvento retEvento;
	@XmlAttribute(name = "versao", required = true)
	private String versao;

	public TEvento getEvento() {
		return evento;
	}

	public TRetEvento getRetEvento() {
		return retEvento;
	}
}
