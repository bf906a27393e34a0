/*
 * Builds HTML e-mail bodies about a fiscal document from nine string fields, which are set through
 * the full constructor or through setters. getEmailMessage copies the packaged default template
 * into the folder given by Parametro.getPastaSinf() and uses a company-specific file there instead
 * if one exists. It fills the template's bracketed placeholders through ajustarMensagemEmail,
 * strips the closing tags and appends a fixed footer. getEmailMessageCCe builds a
 * correction-letter body inline and uses no template. Both methods read the fields at call time,
 * so every setter must run before either is called.
 */
package br.com.prisanor.sinfnfe.model;

import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class MensagemEmail {

	private String serie;
	private String numero;
	private String razaoCliente;
	private String cnpjCpf;
	private String chaveAcessoNFe;
	private String razaoEmpresa;
	private String enderecoRemetente;
	private String situacao;
	private String telEmpresa;

	public MensagemEmail() {
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public String getTelEmpresa() {
		return telEmpresa;
	}

	public void setTelEmpresa(String telEmpresa) {
		this.telEmpresa = telEmpresa;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getEnderecoRemetente() {
		return enderecoRemetente;
	}

	public void setEnderecoRemetente(String enderecoRemetente) {
		this.enderecoRemetente = enderecoRemetente;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getRazaoCliente() {
		return razaoCliente;
	}

	public void setRazaoCliente(String razaoCliente) {
		this.razaoCliente = razaoCliente;
	}

	public String getCnpjCpf() {
		return cnpjCpf;
	}

	public void setCnpjCpf(String cnpjCpf) {
		this.cnpjCpf = cnpjCpf;
	}

	public String getChaveAcessoNFe() {
		return chaveAcessoNFe;
	}

	public void setChaveAcessoNFe(String chaveAcessoNFe) {
		this.chaveAcessoNFe = chaveAcessoNFe;
	}

	public String getRazaoEmpresa() {
		return razaoEmpresa;
	}

	public void setRazaoEmpresa(String razaoEmpresa) {
		this.razaoEmpresa = razaoEmpresa;
	}

	/**
	 * Classpath location of the default template; getEmailMessage copies it out to
	 * nfeMensagemEmail.html in the configured folder on every call.
	 */
	private String ARQUIVO_HTML_EMAIL = "email/nfeMensagemEmail.html";

	public MensagemEmail(String serie, String numero, String razaoCliente, String cnpjCpf, String chaveAcessoNFe,
			String razaoEmpresa, String enderecoRemetente, String situacao, String telEmpresa) {
		this.serie = serie;
		this.numero = numero;
		this.razaoCliente = razaoCliente;
		this.cnpjCpf = cnpjCpf;
		this.chaveAcessoNFe = chaveAcessoNFe;
		this.razaoEmpresa = razaoEmpresa;
		this.enderecoRemetente = enderecoRemetente;
		this.situacao = situacao;
		this.telEmpresa = telEmpresa;
	}

	public String getEmailMessage(boolean somentePDF) throws Exception {
		StringBuilder sbMensagem = new StringBuilder();

		// html padrão e html definido por empresa
		File htmlMensagem = new File(Parametro.getPastaSinf() + "\\nfeMensagemEmail.html");
		File htmlMensagemEmpresa = new File(Parametro.getPastaSinf() + "\\nfeMensagemEmail_Empresa.html");

		// The default copy is written before the existence check, so the fallback branch reads
		// whatever this copy has just produced.
		FuncoesIO.readFileFromPackageAndSaveToFile(ARQUIVO_HTML_EMAIL,
				Parametro.getPastaSinf() + "\\nfeMensagemEmail.html");

		// A file named nfeMensagemEmail_Empresa.html in the same folder takes precedence, and
		// deleting it falls back to the default; both are read as UTF-8.
		if (htmlMensagemEmpresa.exists()) {
			// uso do html criado para a empresa
			sbMensagem.append(ajustarMensagemEmail(FileUtils.readFileToString(htmlMensagemEmpresa, "UTF-8")));
		} else {
			// uso do html padrão
			sbMensagem.append(ajustarMensagemEmail(FileUtils.readFileToString(htmlMensagem, "UTF-8")));
		}

		// remove o fechamento do html
		sbMensagem.replace(sbMensagem.length() - 14, sbMensagem.length(), "");

		// The replace just above drops the last 14 characters, which is exactly the length of
		// "</font></html>" (7 + 7). The template must therefore end with those tags and have
		// nothing after them. Otherwise real content is cut, and a template shorter than 14
		// characters makes replace throw.
		sbMensagem.append("<br><br><b>Tecnologia Fornecedor Exemplo - Sistemas Exemplo - 0800 000 0000</b>");
		// When somentePDF is true the note about the XML attachment is left out; when false it is
		// added.
		if (!somentePDF) {
			sbMensagem.append("<br><br>O arquivo em anexo poderá ser visualizado ou importado por sistemas especificos que entendam o padrão XML.");
		}
		// Puts back, after the footer, the two closing tags that were removed above.
		sbMensagem.append("</font>");
		sbMensagem.append("</html>");

		return sbMensagem.toString();
	}

	/**
	 * Replaces every occurrence of each placeholder. situacao and telEmpresa may be null and
	 * become empty text. razaoCliente must be non-null for toUpperCase, and numero, serie,
	 * chaveAcessoNFe, razaoEmpresa and enderecoRemetente must be non-null, because String.replace
	 * throws NullPointerException for a null replacement.
	 */
	private String ajustarMensagemEmail(String mensagem) {
		return mensagem.replace("[razaoDestinatario]", razaoCliente.toUpperCase())
				.replace("[cpfcpnjDestinatario]", Funcoes.formatarCPF_CNPJ(getCnpjCpf()))
				.replace("[numeroNFe]", getNumero())
				.replace("[serieNFe]", getSerie())
				.replace("[chaveNFe]", getChaveAcessoNFe())
				.replace("[situacaoNFe]", getSituacao() != null ? getSituacao() : "")
				.replace("[razaoEmitente]", getRazaoEmpresa())
				.replace("[enderecoEmitente]", getEnderecoRemetente())
				.replace("[telefoneEmitente]", getTelEmpresa() != null? Funcoes.formatarTelefone(getTelEmpresa()): "");
	}

	/**
	 * Reads no template file. razaoCliente must be non-null for toUpperCase, while the other
	 * fields and txtCorrecao are joined in as they are, so a null field appears as the text "null"
	 * and txtCorrecao goes into the HTML verbatim.
	 */
	public String getEmailMessageCCe(String txtCorrecao) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<font face=\"Verdana\" size=\"2\">");
		sb.append("<br>Prezado(a) <b>"+razaoCliente.toUpperCase()+"</b>, você está recebendo uma Carta de Correção referente a Nota Fiscal Eletrônica.</br>");
		sb.append("<br>");
		sb.append("<br><b>Número:</b> "+getNumero());
		sb.append("<br><b>Série:</b> "+getSerie());
		sb.append("<br><b>Chave de acesso:</b> "+getChaveAcessoNFe());
		sb.append("<br>");
		sb.append("<br><b>Texto de Correção</b>");
		sb.append("<br>"+txtCorrecao+"</a></br>");
		sb.append("<br><br>Atenciosamente,</br></br>");
		sb.append("<br><b>"+getRazaoEmpresa());
		sb.append("<br>"+getEnderecoRemetente());
		sb.append("<br>"+Funcoes.formatarTelefone(getTelEmpresa())+"</b>");
		sb.append("<hr>");
		sb.append("<br>E-mail enviado automaticamente, por favor, não responda.");
		sb.append("<br><br><b>NFe gerada por: Fornecedor Exemplo - Sistemas Exemplo - 0800 000 0000</b>.");
		sb.append("<br>O arquivo em anexo poderá ser visualizado ou importado por sistemas especificos que entendam o padrão XML.");
		sb.append("</font>");
		sb.append("</html>");
		return sb.toString();
	}
}
