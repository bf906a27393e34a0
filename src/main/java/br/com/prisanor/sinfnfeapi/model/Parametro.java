package br.com.prisanor.sinfnfeapi.model;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoAmbiente;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoDocFiscal;

/**
 * Parâmetros da execução atual (somente estáticos), definidos no início do
 * programa e lidos por toda a aplicação.
 * <p>
 * As pastas de XML da NF-e ficam em {@code <pastaSinf>/nfe/<NEmpresa>/<nome>/},
 * são criadas quando lidas e retornadas com o separador no final.
 */
public final class Parametro {

	private static String nEmpresa;
	private static EnumTipoDocFiscal tipoDocFiscal;
	private static EnumTipoAmbiente tipoAmbiente;
	private static String uf;
	private static String pastaSinf = "";
	private static String pastaTemp = "";
	private static String arquivoRetorno;
	private static boolean apenasGerarXML;
	private static final List<String> erros = new ArrayList<>();
	private static final List<String> usedFiles = new ArrayList<>();

	private Parametro() {
	}

	public static String getNEmpresa() {
		return nEmpresa;
	}

	public static void setNEmpresa(String nEmpresa) {
		Parametro.nEmpresa = nEmpresa;
	}

	public static EnumTipoDocFiscal getTipoDocFiscal() {
		return tipoDocFiscal;
	}

	public static void setTipoDocFiscal(EnumTipoDocFiscal tipoDocFiscal) {
		Parametro.tipoDocFiscal = tipoDocFiscal;
	}

	public static EnumTipoAmbiente getTipoAmbiente() {
		return tipoAmbiente;
	}

	public static void setTipoAmbiente(EnumTipoAmbiente tipoAmbiente) {
		Parametro.tipoAmbiente = tipoAmbiente;
	}

	/** Sigla da UF da empresa (ex.: "SP"). */
	public static String getUf() {
		return uf;
	}

	public static void setUf(String uf) {
		Parametro.uf = uf;
	}

	/** Pasta do SINF, como informada; "" enquanto não definida. */
	public static String getPastaSinf() {
		return pastaSinf;
	}

	public static void setPastaSinf(String pastaSinf) {
		Parametro.pastaSinf = pastaSinf == null ? "" : pastaSinf.trim();
	}

	/** Pasta temporária, com separador no final; "" enquanto não definida. */
	public static String getPastaTemp() {
		return pastaTemp;
	}

	public static void setPastaTemp(String pastaTemp) {
		Parametro.pastaTemp = comSeparador(pastaTemp == null ? "" : pastaTemp.trim());
	}

	/** Pasta onde o XML é salvo quando apenas se gera o XML (a pasta temporária). */
	public static String getPastaSalvarXML() {
		return getPastaTemp();
	}

	public static boolean isApenasGerarXML() {
		return apenasGerarXML;
	}

	public static void setApenasGerarXML(boolean apenasGerarXML) {
		Parametro.apenasGerarXML = apenasGerarXML;
	}

	/** Arquivo de retorno lido pelo SINF, gerado por {@link #gerarArquivoRetorno()}. */
	public static void setArquivoRetorno(String arquivoRetorno) {
		Parametro.arquivoRetorno = arquivoRetorno;
	}

	public static String getPastaNFeXMLEnvio() {
		return pastaNFe("envio");
	}

	public static String getPastaNFeXMLRetorno() {
		return pastaNFe("retorno");
	}

	public static String getPastaNFeXMLRecibo() {
		return pastaNFe("recibo");
	}

	public static String getPastaNFeXMLVerificaProcessamento() {
		return pastaNFe("verificaprocessamento");
	}

	public static String getPastaNFeXMLConsulta() {
		return pastaNFe("consulta");
	}

	public static String getPastaNFeXMLCancelamento() {
		return pastaNFe("cancelamento");
	}

	public static String getPastaNFeXMLInutilizacao() {
		return pastaNFe("inutilizacao");
	}

	public static String getPastaNFeXMLDistribuicao() {
		return pastaNFe("distribuicao");
	}

	public static String getPastaNFeXMLDpec() {
		return pastaNFe("dpec");
	}

	/** Grafia com "p" minúsculo, como usada pelo projeto. */
	public static String getpastaNFeXMLConsCadastro() {
		return pastaNFe("conscadastro");
	}

	public static void addError(String erro) {
		if (erro != null)
			erros.add(erro);
	}

	/** Erros coletados durante a execução (somente leitura). */
	public static List<String> getErros() {
		return Collections.unmodifiableList(erros);
	}

	/** Registra um arquivo temporário, apagado no fim do programa. */
	public static void addUsedFile(String arquivo) {
		usedFiles.add(arquivo);
	}

	/** Arquivos temporários a apagar no fim do programa. */
	public static List<String> getUsedFiles() {
		return usedFiles;
	}

	/**
	 * Grava o arquivo de retorno: uma linha por erro coletado, ou um arquivo vazio
	 * se não houve erro. Não faz nada se o arquivo de retorno não foi definido.
	 */
	public static void gerarArquivoRetorno() {
		if (arquivoRetorno == null || arquivoRetorno.isBlank())
			return;
		List<String> linhas = new ArrayList<>();
		for (String erro : erros)
			linhas.add(erro.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim());
		try {
			Files.write(Paths.get(arquivoRetorno), linhas, StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			System.err.println("Não foi possível gravar o arquivo de retorno " + arquivoRetorno + ": " + e.getMessage());
		}
	}

	private static String pastaNFe(String nome) {
		if (nEmpresa == null || nEmpresa.isBlank())
			throw new IllegalStateException("Empresa não definida: não é possível obter a pasta de XML \"" + nome + "\".");
		String raiz = pastaSinf.isEmpty() ? "" : comSeparador(pastaSinf);
		File pasta = new File(raiz + "nfe" + File.separator + nEmpresa.trim() + File.separator + nome);
		pasta.mkdirs();
		return comSeparador(pasta.getPath());
	}

	private static String comSeparador(String pasta) {
		if (pasta.isEmpty() || pasta.endsWith("/") || pasta.endsWith("\\"))
			return pasta;
		return pasta + File.separator;
	}
}
