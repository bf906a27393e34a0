/*
 * JAXB binding that reads an NF-e: unmarshalling writes the private fields directly, and the
 * nested static classes follow the infNFe element tree. Callers walk it through getters, infNFe
 * then total then ICMSTot, and any level is null when its element is absent. Element names are
 * qualified by the NF-e namespace set for the package.
 */
package br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.procNFe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * NF-e (NFe v4.00), só leitura: do infNFe só ide, emit, total/ICMSTot e
 * cobr/fat (cobr é opcional na NF-e: getCobr() nulo em nota sem cobrança).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = { "infNFe" })
public class TNFe {

	// Null when the XML has no infNFe, so check each getter in the chain before going deeper.
	private InfNFe infNFe;

	public InfNFe getInfNFe() {
		return infNFe;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "ide", "emit", "total", "cobr" })
	public static class InfNFe {

		private Ide ide;
		private Emit emit;
		private Total total;
		private Cobr cobr;
		/** "NFe" + chave de acesso. */
		@XmlAttribute(name = "Id")
		private String id;
		@XmlAttribute(name = "versao")
		private String versao;

		public Ide getIde() {
			return ide;
		}

		public Emit getEmit() {
			return emit;
		}

		public Total getTotal() {
			return total;
		}

		public Cobr getCobr() {
			return cobr;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "cUF", "mod", "serie", "nNF", "dhEmi", "tpNF" })
		public static class Ide {

			// Fields without getters still fill on unmarshalling, and each mapped field must
			// appear in propOrder or JAXB rejects the class.
			private String cUF;
			private String mod;
			private String serie;
			private String nNF;
			private String dhEmi;
			private String tpNF;

			public String getDhEmi() {
				return dhEmi;
			}
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "CNPJ", "CPF", "xNome", "IE" })
		public static class Emit {

			// When the XML carries only one of CNPJ or CPF, the other getter returns null.
			private String CNPJ;
			private String CPF;
			private String xNome;
			private String IE;

			public String getCNPJ() {
				return CNPJ;
			}

			public String getCPF() {
				return CPF;
			}

			public String getXNome() {
				return xNome;
			}
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "ICMSTot" })
		public static class Total {

			// With field access the field name is the element name, so renaming this field stops
			// it from being filled.
			private ICMSTot ICMSTot;

			public ICMSTot getICMSTot() {
				return ICMSTot;
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "vNF" })
			public static class ICMSTot {

				// Values stay as the XML text, and callers must parse any amount themselves.
				private String vNF;

				public String getVNF() {
					return vNF;
				}
			}
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "fat" })
		public static class Cobr {

			private Fat fat;

			public Fat getFat() {
				return fat;
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "nFat", "vOrig", "vDesc", "vLiq" })
			public static class Fat {

				private String nFat;
				private String vOrig;
				private String vDesc;
				private String vLiq;

				public String getVOrig() {
					return vOrig;
				}
			}
		}
	}
}
