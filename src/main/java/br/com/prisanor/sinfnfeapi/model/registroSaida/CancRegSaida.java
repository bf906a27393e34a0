package br.com.prisanor.sinfnfeapi.model.registroSaida;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de cancelamento do Registro de Saída (cancRegSaida v1.00): o infCanc
 * (assinado pelo Id) e, depois dele, a assinatura.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "infCanc" })
@XmlRootElement(name = "cancRegSaida")
public class CancRegSaida {

	@XmlElement(required = true)
	private InfCanc infCanc;
	@XmlAttribute(name = "versao", required = true)
	private String versao;

	public void setInfCanc(InfCanc infCanc) {
		this.infCanc = infCanc;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	/** tpAmb, chNFe, nProt (o do Registro de Saída) e a justificativa (xJust); Id = chave de acesso. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "tpAmb", "chNFe", "nProt", "xJust" })
	public static class InfCanc {

		@XmlElement(required = true)
		private String tpAmb;
		@XmlElement(required = true)
		private String chNFe;
		@XmlElement(required = true)
		private String nProt;
		@XmlElement(required = true)
		private String xJust;
		@XmlAttribute(name = "Id", required = true)
		private String id;

		public void setTpAmb(String tpAmb) {
			this.tpAmb = tpAmb;
		}

		public void setChNFe(String chNFe) {
			this.chNFe = chNFe;
		}

		public void setNProt(String nProt) {
			this.nProt = nProt;
		}

		public void setXJust(String xJust) {
			this.xJust = xJust;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
