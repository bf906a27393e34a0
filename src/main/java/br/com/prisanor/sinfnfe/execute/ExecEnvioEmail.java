/*
 * Emails each invoice through SendXMLMail with the company from the shared ExecutarNFe, reporting
 * progress and errors on its screen.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.prisanor.sinfnfe.funcoes.SendXMLMail;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;

import java.util.List;

public class ExecEnvioEmail {
	
	private ExecutarNFe execNFe;
	
	public ExecEnvioEmail(ExecutarNFe execNFe){
		this.execNFe = execNFe;
	}
	
	public boolean enviarEmail(List<NotaFiscal> notasFiscais, boolean somentePDF){
		
		execNFe.getTela().addInformation(null);
		execNFe.getTela().addInformation("Processando o envio de email...");

		// Becomes true once any single send succeeds, so it stays false for an empty list or when
		// every send fails.
		boolean retorno = false;
		for(NotaFiscal nf : notasFiscais){
			SendXMLMail send = new SendXMLMail();
			try {
				send.sendNFe(nf, execNFe.getEmpresa(), somentePDF);
				retorno = true;
			} catch (Exception e) {
				// The error is shown and the loop moves on to the next invoice.
				execNFe.getTela().addError(e+"\n Ocorreu um erro ao enviar a mensagem."+"\n Verifique se as configurações de Email estão corretas.");
			}
		}
		return retorno;
	}

}
