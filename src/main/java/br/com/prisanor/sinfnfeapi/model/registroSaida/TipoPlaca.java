/*
 * Maps a vehicle plate for JAXB, which reads the fields directly and writes numPlaca then cUF as
 * required child elements, with cUF written as the TipoUF constant's name.
 */
package br.com.prisanor.sinfnfeapi.model.registroSaida;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Placa de um veículo (placaVeiculo, placaCarreta): numPlaca e a UF (cUF, sigla). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TipoPlaca", propOrder = { "numPlaca", "cUF" })
public class TipoPlaca {

	@XmlElement(required = true)
	private String numPlaca;
	@XmlElement(required = true)
	private TipoUF cUF;

	public void setNumPlaca(String numPlaca) {
		this.numPlaca = numPlaca;
	}

	// A sigla in text becomes a TipoUF through TipoUF.fromValue, which trims and uppercases it
	// ("sp" gives SP) and throws IllegalArgumentException for an unknown sigla.
	public void setCUF(TipoUF cUF) {
		this.cUF = cUF;
	}
}
