package br.com.prisanor.sinfnfeapi.model.registroSaida;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Um Registro de Saída (regSaida): tpAmb, chNFe, nSeqRegSaida, data e hora da
 * saída e as placas (opcionais) do veículo e da carreta. O atributo Id (a
 * chave de acesso) é o que a assinatura referencia.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRegistroSaida", propOrder = { "tpAmb", "chNFe", "nSeqRegSaida", "dtHrRegSaida", "placaVeiculo", "placaCarreta" })
public class TRegistroSaida {

	@XmlElement(required = true)
	private String tpAmb;
	@XmlElement(required = true)
	private String chNFe;
	@XmlElement(required = true)
	private String nSeqRegSaida;
	/** Sai como AAAA-MM-DDThh:mm:ss±hh:mm (TDateTimeUTC da NF-e: sem fração de segundo nem "Z"). */
	@XmlElement(required = true, type = String.class)
	@XmlJavaTypeAdapter(DataHoraUTC.class)
	private XMLGregorianCalendar dtHrRegSaida;
	private TipoPlaca placaVeiculo;
	private TipoPlaca placaCarreta;
	@XmlAttribute(name = "Id", required = true)
	private String id;
	@XmlAttribute(name = "versao", required = true)
	private String versao;

	public void setTpAmb(String tpAmb) {
		this.tpAmb = tpAmb;
	}

	public void setChNFe(String chNFe) {
		this.chNFe = chNFe;
	}

	public void setNSeqRegSaida(String nSeqRegSaida) {
		this.nSeqRegSaida = nSeqRegSaida;
	}

	public void setDtHrRegSaida(XMLGregorianCalendar dtHrRegSaida) {
		this.dtHrRegSaida = dtHrRegSaida;
	}

	public void setPlacaVeiculo(TipoPlaca placaVeiculo) {
		this.placaVeiculo = placaVeiculo;
	}

	public void setPlacaCarreta(TipoPlaca placaCarreta) {
		this.placaCarreta = placaCarreta;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	/**
	 * Data e hora no formato da NF-e: o XMLGregorianCalendar de um
	 * GregorianCalendar sairia com ".000" e, no fuso UTC, com "Z". Sem fuso
	 * informado, sai sem ele (e o esquema da SEFAZ recusa).
	 */
	static class DataHoraUTC extends XmlAdapter<String, XMLGregorianCalendar> {

		@Override
		public XMLGregorianCalendar unmarshal(String v) throws Exception {
			return v == null ? null : DatatypeFactory.newInstance().newXMLGregorianCalendar(v.trim());
		}

		@Override
		public String marshal(XMLGregorianCalendar c) {
			if (c == null)
				return null;
			String texto = String.format("%04d-%02d-%02dT%02d:%02d:%02d", c.getYear(), c.getMonth(), c.getDay(), c.getHour(), c.getMinute(),
					c.getSecond() == DatatypeConstants.FIELD_UNDEFINED ? 0 : c.getSecond());
			int fuso = c.getTimezone();
			if (fuso == DatatypeConstants.FIELD_UNDEFINED)
				return texto;
			return texto + String.format("%c%02d:%02d", fuso < 0 ? '-' : '+', Math.abs(fuso) / 60, Math.abs(fuso) % 60);
		}
	}
}
