/*
 * Result of the taxpayer registry query. Its package-private fields are filled directly by
 * ConsCadRetXML, and adicionarCampos builds the listing that RetornoBase.toString returns. Header
 * fields always print, empty when null. Each registry entry's fields print only when non-empty,
 * and the address is joined into one line by Cadastro.getEndereco.
 */
package br.com.prisanor.sinfnfeapi.model.conscad;

import java.util.ArrayList;
import java.util.List;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/**
 * Retorno da consulta cadastro (retConsCad v2.00): status (111 = uma
 * ocorrência, 112 = mais de uma, 259 = não cadastrado...), os dados da
 * consulta e os cadastros (infCad) encontrados. Preenchido pelo ConsCadRetXML.
 */
public class ConsCadRet extends RetornoBase {

	/** Sigla da UF consultada. */
	String uf;
	/**
	 * These fields are package-private so that the reader in this package can set them without
	 * setters.
	 */
	String cnpj;
	String cpf;
	String dhCons;
	/**
	 * Starts empty and only the reader adds to it. With no infCad, the listing shows just the
	 * header lines.
	 */
	final List<Cadastro> cadastros = new ArrayList<Cadastro>();

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
		// The CPF label is used only when a CPF is present and the CNPJ is absent. Otherwise the
		// CNPJ is shown, which prints "CNPJ: " when both are null.
		campo(sb, indent, cpf != null && cnpj == null ? "CPF" : "CNPJ", cpf != null && cnpj == null ? cpf : cnpj);
		campo(sb, indent, "UF", uf);
		campo(sb, indent, "Data/hora da consulta", dhCons);
		for (int i = 0; i < cadastros.size(); i++) {
			// A counter line is added only when there are several entries. With two, it prints
			// "Cadastro: 1 de 2" before the first block and "Cadastro: 2 de 2" before the second.
			if (cadastros.size() > 1)
				campo(sb, indent, "Cadastro", (i + 1) + " de " + cadastros.size());
			Cadastro c = cadastros.get(i);
			campoSe(sb, indent, "Razão social", c.xNome);
			campoSe(sb, indent, "Nome fantasia", c.xFant);
			campoSe(sb, indent, "CNPJ", c.cnpj);
			campoSe(sb, indent, "CPF", c.cpf);
			campoSe(sb, indent, "Inscrição estadual", c.ie);
			campoSe(sb, indent, "UF", c.uf);
			// "1" becomes "1 (habilitado)" and "0" becomes "0 (não habilitado)". Any other value,
			// such as "2", is printed bare.
			campoSe(sb, indent, "Situação", c.cSit == null ? null : c.cSit + ("1".equals(c.cSit) ? " (habilitado)" : "0".equals(c.cSit) ? " (não habilitado)" : ""));
			campoSe(sb, indent, "Credenciamento NF-e", c.indCredNFe);
			campoSe(sb, indent, "Credenciamento CT-e", c.indCredCTe);
			campoSe(sb, indent, "Regime de apuração", c.xRegApur);
			campoSe(sb, indent, "CNAE", c.cnae);
			campoSe(sb, indent, "Início da atividade", c.dIniAtiv);
			campoSe(sb, indent, "Endereço", c.getEndereco());
		}
	}

	/**
	 * Unlike campo, this skips null and empty values entirely, so absent entry fields leave no
	 * line.
	 */
	private static void campoSe(StringBuilder sb, String indent, String nome, String valor) {
		if (valor != null && !valor.isEmpty())
			campo(sb, indent, nome, valor);
	}

	/** Um cadastro do contribuinte (infCad), com o endereço (ender). */
	public static class Cadastro {

		String ie;
		String cnpj;
		String cpf;
		String uf;
		/** 0 = não habilitado, 1 = habilitado. */
		String cSit;
		String indCredNFe;
		String indCredCTe;
		String xNome;
		String xFant;
		String xRegApur;
		String cnae;
		String dIniAtiv;
		String xLgr;
		String nro;
		String xCpl;
		String xBairro;
		String cMun;
		String xMun;
		String cep;

		/** Endereço numa linha ("RUA X, 100, SALA 1 - CENTRO - SAO PAULO (3550308) - CEP 01001000"); nulo sem ender. */
		public String getEndereco() {
			StringBuilder sb = new StringBuilder();
			juntar(sb, ", ", xLgr);
			juntar(sb, ", ", nro);
			juntar(sb, ", ", xCpl);
			juntar(sb, " - ", xBairro);
			// The municipality code is shown in parentheses only next to a name. A cMun without
			// xMun is dropped.
			juntar(sb, " - ", xMun == null ? null : xMun + (cMun == null ? "" : " (" + cMun + ")"));
			juntar(sb, " - ", cep == null ? null : "CEP " + cep);
			// Returns null when every part is missing, so campoSe leaves out the Endereço line.
			return sb.length() == 0 ? null : sb.toString();
		}

		/**
		 * The separator goes only between parts. If only xBairro is "CENTRO", the result is
		 * "CENTRO" with no leading " - ".
		 */
		private static void juntar(StringBuilder sb, String separador, String valor) {
			if (valor != null && !valor.isEmpty())
				sb.append(sb.length() == 0 ? "" : separador).append(valor);
		}
	}
}
