/*
 * Finds the endpoint URL of each NF-e web service for the current company and sends request XML to
 * it, returning the response text. Company settings are read once in the constructor and shared by
 * every call, together with the emission mode passed in. The environment flag picks production or
 * homologation records, and contingency modes send the lookup to another authorizer. Most public
 * methods follow one path: getWebServiceNFe finds the WebserviceNFe record through
 * WebserviceNFeDAO, then a request class from the API package posts the message to that URL.
 * Errors caught around the send are recorded through Parametro.addError, and the method returns
 * its initial value.
 */
package br.com.prisanor.sinfnfe.model.webservicenfe;

import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.WebserviceNFeDAO;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.ConfigNFe;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeAutorizacao;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeAutorizacaoRetorno;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeConsultaCadastro;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeConsultaDest;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeConsultaProtocolo;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeDistribuicaoDFe;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeInutilizacao;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeRecepsaoEvento;
import br.com.prisanor.sinfnfeapi.webservice.model.NFeStatusServico;
import br.inf.portalfiscal.www.nfe.wsdl.nfecancregsaida2.CancRegSaida2Stub;
import br.inf.portalfiscal.www.nfe.wsdl.nferegistrosaida2.RegistroSaida2Stub;

import java.io.ByteArrayInputStream;
import java.net.UnknownHostException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXBuilder;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axis2.client.Options;

public class WebserviceNFeFactory {

    private final String pathCertificado;
    private final String senhaCertificado;
    private final String keyStore;
    /**
     * Loaded once at construction; each endpoint lookup reads its getAmbiente value, where 1
     * selects production records ("P") and any other value homologation records ("H").
     */
    private final ConfigNFe config;
    private final boolean certificadoA3;
    private final int TIMEOUT = 60000;
    /**
     * Compared against EnumFormaEmissaoNFe.toInt() values to choose contingency endpoints; any
     * other value keeps the normal UF lookup.
     */
    private final int formaEmissaoNFeInt;

    public WebserviceNFeFactory(int formaEmissaoNFeInt) {
        // Queries the configuration of the company given by Parametro.getNEmpresa(); the
        // certificate path and password are taken from this record.
        this.config = ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa());
        this.pathCertificado = config.getArquivoAssDigital();
        this.senhaCertificado = config.getSenhaAssDigital();
        // keyStore is not the configured certificate file but a fixed JKS path under the
        // application folder, built by getPathCertificado.
        this.keyStore = this.getPathCertificado();
        // Queries the configuration a second time to test the certificate type; the comparison is
        // exact and case-sensitive, and a null type throws NullPointerException here.
        this.certificadoA3 = ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()).getTipoCertificado().equals("A3");
        this.formaEmissaoNFeInt = formaEmissaoNFeInt;
    }

    public String nfeAutorizacao(String dadosMsg, String codUf,
                                 String versaoDados, String modeloDocumento, String qrCode) throws Exception {
        // The lookup runs outside the try, so a missing endpoint record reaches the caller as an
        // Exception instead of being recorded. The UF for the lookup comes from Parametro, not
        // from codUf.
        WebserviceNFe ws = this.getWebServiceNFe("NFeAutorizacao", versaoDados, Parametro.getUf(), modeloDocumento, false);
        String retorno = null;
        NFeAutorizacao autorizacao = new NFeAutorizacao();
        // Only UnknownHostException is caught; any other failure from execute propagates, while
        // the caught case adds a message and returns null.
        try {
            retorno = autorizacao.execute(dadosMsg, codUf, versaoDados, ws.getUrl(),qrCode);
        } catch (UnknownHostException e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet: " + e.getMessage());
        }
        return retorno;
    }

    /**
     * eventoCCe is unboxed when passed to getWebServiceNFe, so it must not be null.
     */
    public String nfeStatusServico( String dadosMsg, String codUf, String versaoDados, String modeloDocumento, Boolean eventoCCe) throws Exception {
        WebserviceNFe ws = this.getWebServiceNFe("NfeStatusServico", versaoDados, Parametro.getUf(), modeloDocumento, eventoCCe);
        NFeStatusServico statusServico = new NFeStatusServico();
        String retorno = null;
        try {
            retorno = statusServico.execute( dadosMsg, ws.getUrl());
        } catch(Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
        }
        return retorno;
    }

    public String NfeRetAutorizacao(String dadosMsg, String codUf, String versaoDados, String modeloDocumento) throws Exception {
        String retorno = null;
        WebserviceNFe ws = this.getWebServiceNFe("NFeRetAutorizacao", versaoDados, Parametro.getUf(), modeloDocumento, false);
        try {
            retorno = new NFeAutorizacaoRetorno().execute(dadosMsg, ws.getUrl());

        } catch (Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
        }
        return retorno;
    }

    private Options getOptions(Options op) {
        op.setTimeOutInMilliSeconds(TIMEOUT);
        return op;
    }

    public String consultaCadastro(String dadosMsg, String codUf,
                                   String versaoDados) throws Exception {
        String retorno = null;
        // Always uses the NF-e model, and getWebServiceNFe forces the production environment for
        // this service whatever the configuration says.
        WebserviceNFe ws = this.getWebServiceNFe("NfeConsultaCadastro", versaoDados, Parametro.getUf(), ExecutarNFe.MODELO_NFE, false);
        try {
            retorno = new NFeConsultaCadastro().execute(dadosMsg, codUf, versaoDados, ws.getUrl());
        } catch (Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
        }
        return retorno;
    }

    public String NfeConsultaProtocolo(String dadosMsg, String codUf,
                                       String versaoDados, String modeloDocumento) throws Exception {
        String retorno = null;
        WebserviceNFe ws = this.getWebServiceNFe("NfeConsultaProtocolo", versaoDados, Parametro.getUf(), modeloDocumento, false);
        try {
            retorno = new NFeConsultaProtocolo().execute(dadosMsg, ws.getUrl());
        } catch (Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
        }
        return retorno;
    }

    public String NfeInutilizacao(String dadosMsg, String codUf, String versaoDados, String modeloDocumento) throws Exception {
        String retorno = null;
        WebserviceNFe ws = this.getWebServiceNFe("NfeInutilizacao", versaoDados, Parametro.getUf(), modeloDocumento, false);
        // As in nfeAutorizacao, only an unknown host is turned into an error message; other
        // exceptions go to the caller.
        try {
            retorno = new NFeInutilizacao().execute(dadosMsg, ws.getUrl());
        } catch (UnknownHostException e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet: " + e.getMessage());
        }
        return retorno;
    }

    private OMElement getXMLOMElement(String xmlString) throws Exception {
        ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        StAXBuilder builder = new StAXOMBuilder(xmlStream);
        return builder.getDocumentElement();
    }

    public String RegistrarEvento(String dadosMsg, String codUf, String siglaUf, String versaoDados, String modeloDocumento, Boolean eventoCCe ) throws Exception  {
        String retorno = null;
        // Uses the siglaUf argument instead of Parametro.getUf(), and with eventoCCe true the UF
        // is kept even under SVC contingency, so the event goes to that UF's normal endpoint.
        WebserviceNFe ws = this.getWebServiceNFe("RecepcaoEvento", versaoDados, siglaUf, modeloDocumento, eventoCCe);
        try {

            retorno = new NFeRecepsaoEvento().execute(dadosMsg, codUf, versaoDados, ws.getUrl());
        } catch (Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
        }
        return retorno;

    }


    public  String EfetuarDownloadNFe(String dadosMsg, String codUf, String siglaUf, String versaoDados) throws Exception {
        String retorno = null;
        // Downloads are always looked up with the NF-e model and without the event flag.
        WebserviceNFe ws = this.getWebServiceNFe("NFeDistribuicaoDFe", versaoDados, siglaUf, ExecutarNFe.MODELO_NFE, false);
        try {
            retorno = new NFeDistribuicaoDFe().execute(dadosMsg, codUf, versaoDados, ws.getUrl());
        } catch (Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
        }
        return retorno;
    }

    public String RegistrarSaida(String xml, String codUf) throws Exception {
        // Starts as the empty string, so a failure here returns "" rather than the null returned
        // by the methods built on getWebServiceNFe.
        String retorno = "";
        try {
            WebserviceNFe ws = null;
            String servico = "RegistroSaida";


            String ambiente = null;
            if ( config.getAmbiente() == 1 ) {
                ambiente = "P";
            } else {
                ambiente = "H";
            }

            // In SCAN mode the record stored under the UF "SCAN" is used; the lookup version is
            // fixed at "2.0" with the NF-e model.
            if(formaEmissaoNFeInt == EnumFormaEmissaoNFe.contingenciaSCAN.toInt()){
                String uf = "SCAN";
                ws = WebserviceNFeDAO.getInstance().findWebserviceNFe(uf, ambiente, servico, "2.0", ExecutarNFe.MODELO_NFE);

            }else if ((formaEmissaoNFeInt == EnumFormaEmissaoNFe.contingenciaDPEC.toInt() && !servico.equals("RegistroSaida"))){
                String uf = "DPEC";
                ws = WebserviceNFeDAO.getInstance().findWebserviceNFe(uf, ambiente, servico, "2.0", ExecutarNFe.MODELO_NFE);
            }else{
                // This lookup bypasses getSVByUf, so the UF is used exactly as stored in
                // Parametro.
                ws = WebserviceNFeDAO.getInstance().findWebserviceNFe(Parametro.getUf(),ambiente, servico, "2.0", ExecutarNFe.MODELO_NFE);
            }

            // A missing record gives a null ws and a NullPointerException here, which the catch
            // below turns into an error message and an empty result.
            String url = ws.getUrl();

            // Parses the caller's XML into an Axiom element so it can be carried as the body of
            // the message; malformed XML also ends in the catch.
            OMElement ome = AXIOMUtil.stringToOM(xml);

            RegistroSaida2Stub.NfeDadosMsg dadosMsg = new RegistroSaida2Stub.NfeDadosMsg();
            dadosMsg.setExtraElement(ome);

            RegistroSaida2Stub.NfeCabecMsg nfeCabecMsg = new RegistroSaida2Stub.NfeCabecMsg();
            nfeCabecMsg.setCUF(codUf);
            // The SOAP header carries the caller's UF code and data version "1.00", separate from
            // the "2.0" version used to find the endpoint.
            nfeCabecMsg.setVersaoDados("1.00");

            RegistroSaida2Stub.NfeCabecMsgE nfeCabecMsgE = new RegistroSaida2Stub.NfeCabecMsgE();
            nfeCabecMsgE.setNfeCabecMsg(nfeCabecMsg);

            RegistroSaida2Stub stub = new RegistroSaida2Stub(url.toString());
            RegistroSaida2Stub.RetEnvRegSaidaResult result = stub.registrarSaida(dadosMsg, nfeCabecMsgE);
            // The response body element is serialized back to text for the caller.
            retorno = result.getExtraElement().toString();


            return retorno;
        } catch (Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
            return retorno;
        }
    }

    /**
     * Same flow as RegistrarSaida, using the cancellation stub and the "CancRegistroSaida"
     * endpoint record.
     */
    public String CancelarRegistrarSaida(String xml, String codUf) throws Exception{
        String retorno = "";
        try {
            WebserviceNFe ws = null;
            String servico = "CancRegistroSaida";


            String ambiente = null;
            if ( config.getAmbiente() == 1 ) {
                ambiente = "P";
            } else {
                ambiente = "H";
            }

            if(formaEmissaoNFeInt == EnumFormaEmissaoNFe.contingenciaSCAN.toInt() ){
                String uf = "SCAN";
                ws = WebserviceNFeDAO.getInstance().findWebserviceNFe(uf, ambiente, servico, "2.0", ExecutarNFe.MODELO_NFE);

            }else if ((formaEmissaoNFeInt == EnumFormaEmissaoNFe.contingenciaDPEC.toInt() && !servico.equals("CancRegistroSaida"))){
                String uf = "DPEC";
                ws = WebserviceNFeDAO.getInstance().findWebserviceNFe(uf, ambiente, servico, "2.0", ExecutarNFe.MODELO_NFE);
            }else{
                ws = WebserviceNFeDAO.getInstance().findWebserviceNFe(Parametro.getUf(),ambiente, servico, "2.0", ExecutarNFe.MODELO_NFE);
            }

            String url = ws.getUrl();

            OMElement ome = AXIOMUtil.stringToOM(xml);

            CancRegSaida2Stub.NfeDadosMsg dadosMsg = new CancRegSaida2Stub.NfeDadosMsg();
            dadosMsg.setExtraElement(ome);

            CancRegSaida2Stub.NfeCabecMsg nfeCabecMsg = new CancRegSaida2Stub.NfeCabecMsg();
            nfeCabecMsg.setCUF(codUf);
            nfeCabecMsg.setVersaoDados("1.00");

            CancRegSaida2Stub.NfeCabecMsgE nfeCabecMsgE = new CancRegSaida2Stub.NfeCabecMsgE();
            nfeCabecMsgE.setNfeCabecMsg(nfeCabecMsg);

            CancRegSaida2Stub stub = new CancRegSaida2Stub(url.toString());
            CancRegSaida2Stub.RetCancRegSaidaResult result = stub.cancRegSaida2(dadosMsg, nfeCabecMsgE);
            retorno = result.getExtraElement().toString();


            return retorno;
        } catch (Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
            return retorno;
        }
    }

    public String ConsutarNFeDestinatario(String xml, String codUf) throws Exception {
        String retorno = null;
        // The endpoint is fixed to version "3.10" and UF "AN", which getSVByUf leaves unchanged;
        // the message itself is sent with version "1.01".
        WebserviceNFe ws = this.getWebServiceNFe("NfeConsultaDest", "3.10", "AN",  ExecutarNFe.MODELO_NFE, false);
        try {
            retorno = new NFeConsultaDest().execute(xml, codUf, "1.01", ws.getUrl());
        } catch (Exception e) {
            Parametro.addError("Falha na comunicação com o servidor, verifique a conexão com a internet.\n    " + e.getMessage());
        }
        return retorno;
    }

    private String getPathCertificado() {
        // For example, a base folder of C:/sinf gives C:/sinf/nfe/geral/jks/nfe.jks.
        return Parametro.getPastaSinf() + "/" + "nfe/geral/jks/nfe.jks";
    }

    /**
     * Resolves a service record from the environment, the emission mode and the UF, in that order.
     * The result is never null, because a failed lookup throws.
     */
    private WebserviceNFe getWebServiceNFe(String servico, String versaoDados, String uf, String modeloDocumento, boolean eventoCce) throws Exception {
        String ambiente = config.getAmbiente() == 1 ? "P" : "H";
        // The service name is tested with endsWith, and a match forces production records even
        // when the configuration selects homologation.
        if(servico.endsWith("NfeConsultaCadastro"))
            ambiente = "P";

        // Under SVC-AN or SVC-RS contingency the requested UF is replaced, unless the call is a
        // correction-letter event, which keeps its own UF.
        if(formaEmissaoNFeInt == EnumFormaEmissaoNFe.contingenciaSVCAN.toInt() && !eventoCce){
            uf = "SVC-AN";
        }else if(formaEmissaoNFeInt == EnumFormaEmissaoNFe.contingenciaSVCRS.toInt() && !eventoCce){
            uf = "SVC-RS";
        }

        // The contingency names "SVC-AN" and "SVC-RS" appear in neither list in getSVByUf, so they
        // pass through unchanged; state codes may be mapped to a shared authorizer.
        uf = getSVByUf(uf);
        WebserviceNFe ws = WebserviceNFeDAO.getInstance().findWebserviceNFe(uf, ambiente,servico, versaoDados, modeloDocumento);
        // Turns an empty DAO result into a checked error, so callers never receive a null record.
        if(ws == null)
            throw new Exception("WebService não encontrado no banco de dados.");
        return ws;
    }

    /**
     * Maps a UF code to the shared virtual authorizer that serves it, or returns the code
     * unchanged. For example "SC" becomes "SVRS", "MA" becomes "SVAN", and "SP" stays "SP". Both
     * checks are substring tests on the literal text rather than on a split list.
     */
    public static String getSVByUf(String uf) {
        String ufSVC = uf;
        if("AC, AL, AP, DF, ES, PB, PI, RJ, RN, RO, RR, SC, SE, TO".contains(uf))
            ufSVC = "SVRS";

        // Runs after the first check, so "PI", which appears in both lists, ends as "SVAN".
        if("MA, PA, PI".contains(uf))
            ufSVC = "SVAN";

        return ufSVC;
    }
}
