package br.com.prisanor.sinfnfe;

import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.funcoes.Message;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoDocFiscal;

@SuppressWarnings("java:S106")
public class App {

	/**
	 * Ponto de entrada do aplicativo. Faz o tratamento dos parâmetros e delega todo o trabalho para {@link ExecutarNFe#executar(String, String, String, String, String, Integer, String, String, String, String, String, String, String, String, String, String, String, String, String)}
	 * 
	 * @param args Argumentos recebidos por linha de comando, sempre na seguinte ordem:<br>
	 * 0="usuário";<br>
	 * 1="senha";<br>
	 * 2="conexão";<br>
	 * 3="NEmpresa";<br>
	 * 4="idMaquina";<br>
	 * 5="processo";<br>
	 * 6="pasta temporária para geração da nota";<br>
	 * 7="arquivo de retorno";<br>
	 * 8="justificativa do cancelamento da NFe";<br>
	 * 9="nome do arquivo de integração com o SINF";<br>
	 * 10="pasta + nome do arquivo de resposta p/ Programador do SINF";<br>
	 * 11="pasta SINF";<br>
	 * 12="Tipo do documento fiscal (entrada ou saída)";<br>
	 * 13="Versão da NF-e";<br>
	 * 14="sinfPDV";<br>
	 * 15="NFE ou NFCE (string)";<br>
	 * 16="Tipo certificado da NFCe (string)";<br>
	 * 17="Caminho do certificado da NFCe (string)";<br>
	 * 18="Senha do certificado da NFCe (string)";<br>
	 * 19="Alias do certificado da NFCe (string)";<br>
	 * @throws Exception Exceção lançada pelos métodos internos.
	 */
	public static void main(String[] args) throws Exception {
		String user;
		String password;
		String connectionStr;
		String empresa;
		String idMaquina;
		Integer processo;
		String pastaTemp;
		String arquivoRetorno;
		String justificativaChNFe;
		String pastaArquivoXMLImportarSEFAZ;
		String arquivoRespPrgSEFAZ;
		String pastaSinf;
		String versaoNFe;
		String sinfPDV;
		String modeloDocumento;
		String tipoCertificadoNfce;
		String caminhoCertificadoPfxNfce;
		String senhaCertificadoPfxNfce;
		String aliasCertificadoNfce;
		
		try {
			user = args[0];
			password = args[1];
			connectionStr = args[2];
			empresa = args[3];
			idMaquina = args[4];
			processo = Integer.valueOf(args[5]);
			pastaTemp = args[6];
			arquivoRetorno = args[7];
			justificativaChNFe = args[8];
			pastaArquivoXMLImportarSEFAZ = args[9];
			arquivoRespPrgSEFAZ = args[10];
			pastaSinf = args[11];
			String nfeSaidaEntrada = args[12];
			versaoNFe = args[13];
			sinfPDV = args[14];
			String NFE_NFCE = args[15];
			modeloDocumento = NFE_NFCE.equals("NFE") ? "55" : "65"; 
			tipoCertificadoNfce = args[16];
			caminhoCertificadoPfxNfce = args[17];
			senhaCertificadoPfxNfce = args[18];
			aliasCertificadoNfce= args[19];
			
			tipoCertificadoNfce = tipoCertificadoNfce.equals("NULL")?null:tipoCertificadoNfce;
			caminhoCertificadoPfxNfce = caminhoCertificadoPfxNfce.equals("NULL")?null:caminhoCertificadoPfxNfce;
			senhaCertificadoPfxNfce = senhaCertificadoPfxNfce.equals("NULL")?null:senhaCertificadoPfxNfce;
			aliasCertificadoNfce = aliasCertificadoNfce.equals("NULL")?null:aliasCertificadoNfce;
					
			Parametro.setNEmpresa(empresa);
			
			NfeXMLValidator.PATH_XML_VALIDATOR = pastaSinf + "/" + "nfe-xsd-validator.jar";
			
			if (nfeSaidaEntrada.equals(EnumTipoDocFiscal.entrada.toString()))
				Parametro.setTipoDocFiscal(EnumTipoDocFiscal.entrada);
			else
				Parametro.setTipoDocFiscal(EnumTipoDocFiscal.saida);
		}  catch (Exception e) {
			Message.msgInformacao("Parâmetros inválidos" + e.getMessage());
			Parametro.gerarArquivoRetorno();
			return;
		}
		
		try  {
			new ExecutarNFe().executar(user, password, connectionStr, empresa, idMaquina
				, processo, pastaTemp, arquivoRetorno, justificativaChNFe
				, pastaArquivoXMLImportarSEFAZ, arquivoRespPrgSEFAZ
				, pastaSinf, versaoNFe, sinfPDV, modeloDocumento, tipoCertificadoNfce, 
				caminhoCertificadoPfxNfce, senhaCertificadoPfxNfce, aliasCertificadoNfce);			
		} finally {
			for (String file : Parametro.getUsedFiles())
				FuncoesIO.apagarArquivo(file);
		}		
	}
}
