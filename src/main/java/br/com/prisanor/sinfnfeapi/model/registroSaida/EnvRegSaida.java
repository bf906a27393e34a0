package br.com.prisanor.sinfnfeapi.model.registroSaida;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de Registro de Saída (envRegSaida v1.00): idLote e o regSaida. A
 * lista segue o gerado pelo JAXB, mas o esquema (enviRegSaida_v1.00.xsd) aceita
 * um regSaida só: o retorno é de uma NF-e. A assinatura do regSaida vai depois
 * dele, como último filho do envRegSaida.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "idLote", "regSaida" })
@XmlRootElement(name = "envRegSaida")
public class EnvRegSaida {

	@XmlElement(required = true)
	private String idLote;
	@XmlElement(required = true)
	private List<TRegistroSaida> regSaida;
	@XmlAttribute(name = "versao", required = true)
	private String versao;

	public void setIdLote(String idLote) {
		this.idLote = idLote;
	}

	/** A lista viva (nunca nula): acrescente os registros com {@code getRegSaida().add(...)}. */
	public List<TRegistroSaida> getRegSaida() {
		if (regSaida == null)
			regSaida = new ArrayList<TRegistroSaida>();
		return regSaida;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}
}
