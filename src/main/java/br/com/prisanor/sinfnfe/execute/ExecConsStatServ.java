/*
 * Checks whether the NF-e status web service for the company's state is in operation, and reports
 * each step to the shared screen of ExecutarNFe. verificarServico loads the company configuration
 * and clears the EPEC flag. It then builds the status request XML, prepares the certificate for
 * the current emission mode, calls the web service and parses the reply. Only status "107" counts
 * as success. If the reply is empty or has another status while the mode is not normal, EPEC is
 * re-enabled when the internet is reachable. Every exception is shown on screen and turns into a
 * false result.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.model.ConfigNFe;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.consstatserv.ConsStatServ;
import br.com.prisanor.sinfnfeapi.model.consstatserv.ConsStatServRet;
import br.com.prisanor.sinfnfeapi.model.consstatserv.ConsStatServRetXML;
import br.com.prisanor.sinfnfeapi.model.consstatserv.ConsStatServXML;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import novelty.function.UtilFunc;

public class ExecConsStatServ {

	/**
	 * Source of the company data, certificate preparation, document model and error listing used
	 * during the check.
	 */
	private ExecutarNFe execNFe;
	
	public ExecConsStatServ(ExecutarNFe execNFe) {
		this.execNFe = execNFe;
	}
	
	public boolean verificarServico(Boolean eventoCCe) {
		ConfigNFe config = ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa());
		
		ExecutarNFe.getTela().addInformation(null);
		ExecutarNFe.getTela().addInformation(String.format("Verificando status do servidor do ambiente (%s)...", EnumFormaEmissaoNFe.fromInt(config.getContingencia()).toString()));		
		
		//Fechando Epec
		try {
			// EPEC is switched off before querying, so it stays off unless a failure below turns
			// it back on; if this update fails, the check stops with false.
			ConfigNFeDAO.getInstance().atualizarEpecHabilitado(config, false);									
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
			return false;
		}
		
		ConsStatServ s = new ConsStatServ();
		s.setCodUF(execNFe.getEmpresa().getCodigoUFIBGE());
		ConsStatServXML xml = new ConsStatServXML(s);

		String xmlRStr = "";
		try {
			String dadosMsg = xml.getXmlStr();
			
			// The certificate must be prepared for the same emission mode that the web service
			// factory is built with.
			execNFe.PrepararDadosCertificado(config.getContingencia());
			WebserviceNFeFactory ws = new WebserviceNFeFactory(config.getContingencia());
			xmlRStr = ws.nfeStatusServico(dadosMsg, s.getCodUF(), Funcoes.parseBigDecimalToStr(s.getVersaoLeiaute(), true), execNFe.getModeloDocumento(), eventoCCe);
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
			return false;			
		} 
		
		try {

			// An empty reply counts as a failed check. For example, with a contingency mode and
			// the internet reachable, EPEC is enabled and false is returned.
			if (UtilFunc.isClear(xmlRStr)) {
				ExecutarNFe.getTela().addInformationIdent("Erro ao obter a mensagem de retorno");
				
				// EPEC is enabled only outside normal mode and only when the internet is
				// reachable, which points to a server-side failure rather than a local outage.
				if (!config.getContingencia().equals(EnumFormaEmissaoNFe.normal.toInt()) && isConectedNet()) {
					ConfigNFeDAO.getInstance().atualizarEpecHabilitado(config, true);
				}
				
				execNFe.listarErrosWarnings();
				return false;
			} 
			else {
				ConsStatServRetXML xmlR = new ConsStatServRetXML(xmlRStr);
				ConsStatServRet objR = xmlR.gerarObjRetorno();
				
				// A blank status yields false without calling equals; for example, status "108"
				// yields false, prints the error line and may enable EPEC.
				boolean r = !UtilFunc.isClear(objR.getStatus()) && (
						objR.getStatus().equals("107")    //107 - Servico em operacao; 108 (paralisado momentaneamente) e 109 (paralisado sem previsao) nao
				);
				
				if (!r) {
					ExecutarNFe.getTela().addInformationIdent("Erro no processo de envio ou comunicação com o servidor");
					
					if (!config.getContingencia().equals(EnumFormaEmissaoNFe.normal.toInt()) && isConectedNet()) {
						ConfigNFeDAO.getInstance().atualizarEpecHabilitado(config, true);
					}						
				}
				
				ExecutarNFe.getTela().addInformationIdent("Status: " + objR.getStatus());
				
				if (!UtilFunc.isClear(objR.getMotivo()))
					ExecutarNFe.getTela().addInformationIdent(objR.getMotivo());
				
				execNFe.listarErrosWarnings();
				//fechando Epec
				if (r)
					ConfigNFeDAO.getInstance().atualizarEpecHabilitado(config, false);
				
				// A true result has just disabled EPEC again, so success always leaves it off.
				return r;				
			}
		} catch (Exception e) {
			ExecutarNFe.getTela().addError(e);
			return false;
		}				
	}
	
	/**
	 * Returns true only for an HTTP 200 from a fixed public URL; redirects, other status codes and
	 * any IOException all count as offline.
	 */
	private boolean isConectedNet() {
		try {
			URL url = new URL("http://www.google.com.br");
			URLConnection conn = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.connect();
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			} else {
				return true;
			}
		} catch (MalformedURLException urlmal) {
			return false;
		} catch (IOException ioexcp) {
			return false;
		}
	}
}
