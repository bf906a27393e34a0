/*
 * Looks up a taxpayer's registration through the NFe web service by CNPJ or CPF, using the owning
 * ExecutarNFe for company state, certificate setup and contingency configuration. It builds the
 * request XML, saves it to the lookup folder, sends it for the company's state code, saves the
 * reply, and reports the outcome on the shared screen.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.conscad.ConsCad;
import br.com.prisanor.sinfnfeapi.model.conscad.ConsCadRet;
import br.com.prisanor.sinfnfeapi.model.conscad.ConsCadRetXML;
import br.com.prisanor.sinfnfeapi.model.conscad.ConsCadXML;

import novelty.function.UtilFunc;

public class ExecConsCadastro {

	private ExecutarNFe execNFe;	
	
	public ExecConsCadastro(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}

	public boolean efetuarConsultaCadastro(String parametroPesquisa) {
		
		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation("Consultando cadastro de contribuinte...");
		try {
			//Preparar dados
			ConsCad objC = new ConsCad();			
			// A 14-character value is sent as CNPJ and an 11-character one as CPF; any other
			// length sets neither, and the request still goes out with only the state.
			if (parametroPesquisa.length() == 14) {
				objC.setCnpj(parametroPesquisa);
			} else if (parametroPesquisa.length() == 11) {
				objC.setCpf(parametroPesquisa);
			}						
			objC.setUf(execNFe.getEmpresa().getUf());		
			
			//Montar XML
			ConsCadXML envioObjC = new ConsCadXML(objC);
			FuncoesIO.saveStringAsFile(envioObjC.getXmlStr(), Parametro.getpastaNFeXMLConsCadastro() + parametroPesquisa + "-ped-conscad.xml");
						
			//Enviar requisicao
			execNFe.PrepararDadosCertificado(execNFe.getConfigNFe().getContingencia());
			WebserviceNFeFactory ws = new WebserviceNFeFactory(execNFe.getConfigNFe().getContingencia());
			String retornoConsCadastro = ws.consultaCadastro(envioObjC.getXmlStr(), execNFe.getEmpresa().getCodigoUFIBGE(), "2.00");
			
			//Se retornar vazio nesta consulta eh pq nao conseguiu se conectar
			if (UtilFunc.isClear(retornoConsCadastro)) {
				ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
			} else {
				//Interpretar retorno XML
				ConsCadRetXML ret = new ConsCadRetXML(retornoConsCadastro);
				ConsCadRet objRet = ret.gerarObjRetorno();
	
				FuncoesIO.saveStringAsFile(retornoConsCadastro, Parametro.getpastaNFeXMLConsCadastro() + parametroPesquisa + "-ret-conscad.xml");
				
				// Only status 111 is shown as a result; an empty status or any other code is
				// reported as an error, the latter with the returned reason.
				if (UtilFunc.isClear(objRet.getStatus())) {
					ExecutarNFe.getTela().addError("Falha ao consultar o contribuinte.");
				} else if (objRet.getStatus().equals("111")) {					
					ExecutarNFe.getTela().addInformationIdent(objRet.toString("               "));
				} else {
					ExecutarNFe.getTela().addError("Falha ao consultar o contribuinte\n" + objRet.getMotivo());
				}
			}						
		} catch (Exception e) {
			// Only an exception returns false; a communication failure or an error status still
			// returns true after errors and warnings are listed.
			ExecutarNFe.getTela().addError(e);			
			return false;
		}

		execNFe.listarErrosWarnings();			
		return true;
	}
	
}
