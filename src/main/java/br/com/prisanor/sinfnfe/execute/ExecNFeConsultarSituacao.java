/*
 * Queries the NF-e status webservice by access key, either for a single key or for each invoice
 * held by the ExecutarNFe context, and logs every result to that context's screen. In a batch, a
 * response whose status the code treats as authorised, cancelled or denied is persisted as a
 * NotaFiscalRecibo through gravarRetorno. gravarRetorno builds an intermediate ConsReciServRet,
 * and getNotaFiscalRecibo and validarNFRetorno may then create a NotaFiscalRetorno when the
 * invoice has none. Correction-letter events found in the response are stored in the database and
 * as a distribution file, and can trigger an email. NFeGerarXML rebuilds and re-signs the invoice
 * XML and appends the protocol to produce a procNFe file.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.projetusinformatica.novelty2.commons.utility.TextUtil;
import br.com.prisanor.sinfnfe.certificate.AssinarXMLsCertfificado;
import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.FuncDAO;
import br.com.prisanor.sinfnfe.dao.NFeCCeDAO;
import br.com.prisanor.sinfnfe.dao.base.DaoFactory;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.funcoes.SendXMLMail;
import br.com.prisanor.sinfnfe.model.NFeCCe;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.consrecinfe.ConsReciServRet;
import br.com.prisanor.sinfnfeapi.model.consrecinfe.ConsReciServRetProtNFe;
import br.com.prisanor.sinfnfeapi.model.consultaNFe.TProcEvento;
import br.com.prisanor.sinfnfeapi.model.consultaNFe.TRetConsSitNFe;
import br.com.prisanor.sinfnfeapi.model.consultaNFe.TRetEvento;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServ;
import br.com.prisanor.sinfnfeapi.model.nfeautorizacao.NfeAutorizacaoServXML;
import br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServRet;
import br.com.prisanor.sinfnfeapi.util.Funcoes;
import br.com.prisanor.sinfnfeapi.util.NfeFunc;
import br.com.prisanor.sinfnfeapi.util.XMLConverter;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import novelty.function.DateTimeUtil;
import novelty.function.TextFunc;
import novelty.function.UtilFunc;

import org.w3c.dom.Element;

/**
 * All methods share one ExecutarNFe, which supplies the screen log, NF-e configuration, company
 * data and the list of invoices to process.
 */
public class ExecNFeConsultarSituacao {

  private ExecutarNFe execNFe;
  /**
   * Private and not reassigned in this class, so it stays true; that skips the early null return
   * in getNotaFiscalRecibo and lets validarNFRetorno create a missing NotaFiscalRetorno.
   */
  private boolean apenasGerarRecibo = true;

  public ExecNFeConsultarSituacao(ExecutarNFe execNFe) {
    this.execNFe = execNFe;
  }

  /**
   * Returns false only when an exception is thrown; an empty webservice response is logged as a
   * communication failure but still returns true.
   */
  public boolean efetuarConsultaNF(String chNFe) {
    execNFe.getTela().addInformation(null);
    execNFe.getTela().addInformation("Consultando status da nota fiscal...");
    try {
      br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServ objC;
      objC = new br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServ();
      // Contingency comes from the global NF-e configuration here, while the batch method uses
      // each invoice's own tipoContingencia.
      objC.setContingenciaSVC(!execNFe.getConfigNFe().getContingencia().equals(EnumFormaEmissaoNFe.normal.toInt()));
      objC.setChNFe(chNFe);
      br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServXML envioObjC = new br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServXML(objC);
      // The request is saved as <key>-ped-sit.xml before sending, so it remains on disk even when
      // the call fails.
      FuncoesIO.saveStringAsFile(envioObjC.getXmlStr(), Parametro.getPastaNFeXMLConsulta() + chNFe + "-ped-sit.xml");

      //------------------------------------------------------------------------- PREPARA O CERTIFICADO
      execNFe.PrepararDadosCertificado(execNFe.getConfigNFe().getContingencia());

      // The certificate is prepared for the same contingency value just before, and both the
      // factory and the certificate must agree on it.
      WebserviceNFeFactory ws = new WebserviceNFeFactory(execNFe.getConfigNFe().getContingencia());
      String retornoConsultaProtocolo = ws.NfeConsultaProtocolo(envioObjC.getXmlStr(), execNFe.getEmpresa().getCodigoUFIBGE(),
              Funcoes.parseBigDecimalToStr(objC.getVersaoLeiaute(), true), execNFe.getModeloDocumento());

      // A blank response is treated as a communication failure, and nothing is parsed or saved.
      if (UtilFunc.isClear(retornoConsultaProtocolo)) {
        execNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
      } else {
        br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServRetXML ret = new br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServRetXML(retornoConsultaProtocolo);
        NFeConsultaServRet objRet = ret.gerarObjRetorno();
        // Only non-blank responses are saved, as <key>-ret-sit.xml next to the request file.
        FuncoesIO.saveStringAsFile(retornoConsultaProtocolo, Parametro.getPastaNFeXMLConsulta() + chNFe + "-ret-sit.xml");
        execNFe.getTela().addInformationIdent("Status: " + objRet.getStatus(), 2);
        execNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);
      }
    } catch (Exception e) {
      execNFe.getTela().addError(e);
      return false;
    }
    // Runs only on success, because the catch block returns before reaching it.
    execNFe.listarErrosWarnings();
    return true;
  }

  /**
   * The argument packs a 9-digit start number, a 9-digit end number and optional markers: for
   * example, "000000010000000012GerarXML" gives the range 10..12 and also regenerates procNFe
   * files. Returns false as soon as any invoice throws.
   */
  public boolean atualizarSituacaoNFe(String nrDeIntervaloNfe) {
    execNFe.getTela().addInformation(null);
    Map<String, String> intervaloNfe = new HashMap<String, String>();
    // The argument must have at least 18 characters, or substring throws outside the try block.
    String nrNFeInicial = nrDeIntervaloNfe.substring(0, 9);
    String nrNFeFim = nrDeIntervaloNfe.substring(9, 18);
    int i = 0;
    // Each number in the range is padded to 9 digits, e.g. 10 becomes "000000010", so the keys
    // match the padded invoice numbers compared below.
    for (i = Integer.parseInt(nrNFeInicial); i <= Integer.parseInt(nrNFeFim); i++) {
      String aux = TextFunc.completeLeft(String.valueOf(i), '0', 9);
      intervaloNfe.put(aux, aux);
    }

    execNFe.getTela().addInformation("Atualizando status...");
    // With the "nenhumaNFe" marker no invoice is queried, and every number in the range is
    // reported as not found.
    if (nrDeIntervaloNfe.indexOf("nenhumaNFe") < 0) {
      // Every invoice in the context is queried, whether or not its number falls inside the range;
      // the range only drives the not-found report.
      for (NotaFiscal nf : execNFe.getNotasFiscais()) {
        String nrNota = nf.getNumeroNF();
        nrNota = Funcoes.completaE(nrNota, '0', 9);
        // Numbers found among the invoices are removed, so whatever remains in the map at the end
        // is reported as missing.
        if (nrNota.equals(intervaloNfe.get(nrNota))) {
          intervaloNfe.remove(nrNota);
        }
        execNFe.getTela().addInformationIdent("Processando nota fiscal numero: " + nf.getNumeroNF());
        try {

          // A key is always computed from the invoice data, but it is used only when neither the
          // invoice nor its stored retorno already has one.
          String chaveAcessoSemDv = getChaveAcessoSemDV(nf);
          String chNFeAux = chaveAcessoSemDv + NfeFunc.getDigVerificadorNFeID(chaveAcessoSemDv);
          if (!TextUtil.isEmpty(nf.getChaveAcesso())) {
            chNFeAux = nf.getChaveAcesso();
          } else if (nf.getRetorno() != null && !TextUtil.isEmpty(nf.getRetorno().getChaveAcesso())) {
            chNFeAux = nf.getRetorno().getChaveAcesso();
          }

          if (chNFeAux == null) {
            throw new Exception("Chave da NF-e " + nf.getNumeroNF() + " Inválida");
          }

          // Keys shorter than 44 characters stop the whole batch through the catch below.
          if (chNFeAux.length() < 44) {
            throw new Exception("Chave da NF-e " + nf.getNumeroNF() + " deve ter 44 dígitos.");
          }


          br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServ objC;
          objC = new br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServ();
          // A null contingency type counts as normal emission for both the SVC flag and the
          // webservice factory.
          objC.setContingenciaSVC(nf.getTipoContingencia()!= null && !nf.getTipoContingencia().equals(EnumFormaEmissaoNFe.normal.toInt()));
          objC.setChNFe(chNFeAux);

          br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServXML envioObjC = new br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServXML(objC);
          FuncoesIO.saveStringAsFile(envioObjC.getXmlStr(), Parametro.getPastaNFeXMLConsulta() + chNFeAux + "-ped-sit.xml");

          Integer tipoContingencia = nf.getTipoContingencia()!= null ? nf.getTipoContingencia() : EnumFormaEmissaoNFe.normal.toInt();
          WebserviceNFeFactory ws = new WebserviceNFeFactory(tipoContingencia);
          String retornoConsultaProtocolo = ws.NfeConsultaProtocolo(envioObjC.getXmlStr(), execNFe.getEmpresa().getCodigoUFIBGE(),
                  Funcoes.parseBigDecimalToStr(objC.getVersaoLeiaute(), true), nf.getModeloEspecie());

          NFeConsultaServRet objRet = null;
          // A blank response leaves objRet null, so the status handling below is skipped without
          // any error.
          if (!UtilFunc.isClear(retornoConsultaProtocolo)) {
            br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServRetXML ret = new br.com.prisanor.sinfnfeapi.model.nfeconsulta.NFeConsultaServRetXML(retornoConsultaProtocolo);
            objRet = ret.gerarObjRetorno();
            FuncoesIO.saveStringAsFile(retornoConsultaProtocolo, Parametro.getPastaNFeXMLConsulta() + chNFeAux + "-ret-sit.xml");
          }

          if (objRet != null && objRet.getStatus() != null) {
            execNFe.getTela().addInformationIdent("Status: " + objRet.getStatus(), 2);
            execNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);
            // For these statuses the signature and processing are checked against the response
            // first, then the procNFe may be generated, and then the receipt is persisted.
            if (objRet.getStatus().equals("100") || objRet.getStatus().equals("150") || objRet.getStatus().equals("101")) {
              GeradorNFe gerador = new GeradorNFe(execNFe);
              gerador.setConfigNfeGerador(execNFe.getConfigNFe());
              gerador.validarAssinaturaProcessmentoEnvio(0l, null, retornoConsultaProtocolo, nf);
              if (nrDeIntervaloNfe.indexOf("GerarXML") >= 0) {
                NFeGerarXML(objRet, retornoConsultaProtocolo, nf);
              }
              gravarRetorno(nf, objRet);
            }
            // These statuses go straight to persistence, and gravarRetorno then marks the invoice
            // as denied.
            if (objRet.getStatus().equals("110") || objRet.getStatus().equals("301") || objRet.getStatus().equals("302")) {
              gravarRetorno(nf, objRet);
            }

            // Character index 34 (the 35th digit) of the returned key is stored as the invoice's
            // emission form, for any status that carries a key.
            Integer formaEmissao = Integer.valueOf(objRet.getChNFe().substring(34, 35));
            nf.setTipoContingencia(formaEmissao);
            DaoFactory.getInstance().getNotaFiscalDAO().marcarTipoEmissaoContingencia(nf);
            // Correction-letter events are checked for every response that has a status, not only
            // for the persisted ones.
            verificarEventroCCe(retornoConsultaProtocolo, nf);
          }
        } catch (Exception e) {
          // One failing invoice aborts the rest of the batch, and the not-found report and the
          // warning listing are skipped.
          execNFe.getTela().addError(e);
          return false;
        }
      }
    }
    // Leftover keys are the range numbers that matched no invoice in the context.
    Set<String> nrNFes = intervaloNfe.keySet();
    if (nrNFes.size() > 0) {
      execNFe.getTela().addInformationIdent("Notas Fiscais eletrônicas não encontradas no Banco de Dados");
    }
    for (String nrNFe : nrNFes) {
      execNFe.getTela().addInformationIdent("Nota Fisca Número: " + nrNFe);
    }

    execNFe.listarErrosWarnings();
    return true;
  }

  /**
   * The same response XML is unmarshalled again into TRetConsSitNFe, because only that type
   * exposes the attached event list.
   */
  private void verificarEventroCCe(String xmlRetornoConsulta, NotaFiscal nf) throws Exception {
    execNFe.getTela().addInformation(null);
    TRetConsSitNFe retConsulta = new TRetConsSitNFe();
    XMLConverter converter = new XMLConverter(retConsulta);
    retConsulta = (TRetConsSitNFe) converter.unMarshallXML(xmlRetornoConsulta);
    for (TProcEvento evento : retConsulta.getProcEventoNFe()) {
      // Only events whose tpEvento equals "110110" are handled, and the log labels them as
      // correction letters.
      if (evento.getEvento().getInfEvento().getTpEvento().equals("110110")) {
        execNFe.getTela().addInformation("Processando Evento de Carta de Correção...");
        processarXmlEventoCCe(evento, nf);
      }
    }
  }

  /**
   * The distribution file name depends only on the invoice key, so once it exists every later
   * correction event for that key is skipped.
   */
  private void processarXmlEventoCCe(TProcEvento eventoCCe, NotaFiscal nf) throws Exception {
    String fileCCe = Parametro.getPastaNFeXMLDistribuicao() + "cceNFe_" + eventoCCe.getEvento().getInfEvento().getChNFe() + ".xml";
    if (!new File(fileCCe).exists()) {
      execNFe.getTela().addInformationIdent("Processando Gravação da Carta de Correção...");
      // The correction text is read from the second element of detEvento's any list, and its first
      // child node must be a text node.
      String textoCorrecao = ((Element) eventoCCe.getEvento().getInfEvento().getDetEvento().getAny().get(1)).getFirstChild().getNodeValue();
      TRetEvento.InfEvento retEvento = eventoCCe.getRetEvento().getInfEvento();
      // An existing row matched on environment, key and text is updated, and otherwise a new one
      // is inserted, so repeated runs do not duplicate the same correction.
      NFeCCe cce = NFeCCeDAO.getInstance().findNFeCCe(Integer.parseInt(retEvento.getTpAmb()), retEvento.getChNFe(), textoCorrecao);
      if (cce == null) {
        cce = new NFeCCe();
      }
      // The date is the first 10 characters of dhEvento, and the time is characters 11 to 18 of
      // dhRegEvento, the HH:mm:ss part.
      String dataStr = eventoCCe.getEvento().getInfEvento().getDhEvento().substring(0, 10);
      Date data = new SimpleDateFormat("yyy-MM-dd").parse(dataStr);
      String hora = retEvento.getDhRegEvento().substring(11, 19);
      cce.setAmbiente(Integer.parseInt(retEvento.getTpAmb()));
      cce.setChave(retEvento.getChNFe());
      cce.setCnpj(retEvento.getCNPJDest());
      cce.setData(data);
      cce.setData_hora_registro(retEvento.getDhRegEvento());
      cce.setHEvento(hora);
      cce.setMotivo(retEvento.getXMotivo());
      cce.setStatus(retEvento.getCStat());
      cce.setTexto(textoCorrecao);
      if (cce.getId() == null) {
        NFeCCeDAO.getInstance().inserirCCeNFe(cce);
      } else {
        NFeCCeDAO.getInstance().updateCCeNFe(cce);
      }
      // The file is written after the database save, so a database failure leaves no file and the
      // event is retried on the next run.
      String xmlCCe = new XMLConverter(eventoCCe).marshallObject(eventoCCe);
      FuncoesIO.saveStringAsFile(xmlCCe, fileCCe);
      execNFe.getTela().addInformationIdent("Evento Carta de Correção Atualizado.");

      //----------------------------------------------------------------------------- ENVIA EMAIL
      if (eventoCCe.getEvento().getInfEvento().getTpAmb().equals("1")) {
        execNFe.getTela().addInformation(null);
        SendXMLMail send = new SendXMLMail();
        // The email goes out only after the file exists, so an exception here is not retried,
        // since the file check skips the event next time.
        send.sendCCe(nf, execNFe.getEmpresa(), eventoCCe.getEvento().getInfEvento().getChNFe(), textoCorrecao);
      }
    }
  }

  /**
   * Returns false when XML construction or signing fails, and an IOException from saving or
   * opening the file propagates.
   */
  public boolean NFeGerarXML(NFeConsultaServRet objRet, String xmlProtocolo, NotaFiscal nf) throws IOException {

    GeradorNFe geradorNFe = new GeradorNFe(execNFe);

    //------------------------------------------------------------------------- PEGA O PRÓXIMO ID LOTE 
    Long idLoteNFe = FuncDAO.getInstance().findProxIDLoteNFe();

    // If the company configuration is in SCAN contingency, the invoice is forced to SCAN before
    // its XML is rebuilt.
    if (ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()).getContingencia() == EnumFormaEmissaoNFe.contingenciaSCAN.toInt()) {
      nf.setTipoContingencia(EnumFormaEmissaoNFe.contingenciaSCAN.toInt());
    }
    String xmlNfe = "";
    try {
      // -------------------------------------------------------------------- GERA XML NF-e SEM ASSINAR
      xmlNfe = geradorNFe.construirXmlEnvio(idLoteNFe, nf);
    } catch (Exception e) {
      // Only the message is logged, and the method returns before any file is written.
      execNFe.getTela().addError(e.getMessage());
      return false;
    }

    geradorNFe.setConfigNfeGerador(execNFe.getConfigNFe());

    // The batch envelope is turned into a procNFe shell by removing idLote and indSinc and
    // renaming the root, and this happens before signing so the signature is computed over the
    // final content.
    xmlNfe = xmlNfe.replace("<idLote>" + idLoteNFe.toString() + "</idLote>", "");
    xmlNfe = xmlNfe.replace("<enviNFe", "<nfeProc");
    xmlNfe = xmlNfe.replace("</enviNFe>", "</nfeProc>");
    xmlNfe = xmlNfe.replace("<indSinc>1</indSinc>", "");
    String nfeAssinada = "";
    try {
      // --------------------------------------------------------------------- ASSINA O XML DE ENVIO
      String pathXml = Parametro.getPastaNFeXMLEnvio() + idLoteNFe + "-env-lote.xml";
      // The signer receives a freshly created NfeAutorizacaoServXML, which is not filled from this
      // invoice.
      nfeAssinada = new AssinarXMLsCertfificado().assinar(xmlNfe, new NfeAutorizacaoServXML(new NfeAutorizacaoServ()));
    } catch (Exception e) {
      execNFe.getTela().addError("Erro durante a assinatura digital da nota! " + "\r\n" + "Erro:" + "\r\n" + "    " + e.getMessage());
      return false;
    }

    //-------------------------------------------------------------------- NFC-e - GERA O QRCODE
    if (nf.getModeloEspecie().equals("65")) {
      // For model "65" the QR code is added after signing and works on the signed XML.
      nfeAssinada = geradorNFe.gerarQrCodeNFceXml(nf, nfeAssinada);
    }
    // The protocol block is built from the consultation fields and inserted just before the
    // closing nfeProc tag, with the version fixed at "4.00".
    nfeAssinada = nfeAssinada.replace("</nfeProc>"
            , "<protNFe versao=\"4.00\">"
            + "<infProt>"
            + "<tpAmb>" + objRet.getTpAmb() + "</tpAmb>"
            + "<verAplic>" + objRet.getVersaoAplic() + "</verAplic>"
            + "<chNFe>" + objRet.getChNFe() + "</chNFe>"
            + "<dhRecbto>" + objRet.getDhRecebimento() + "</dhRecbto>"
            + "<nProt>" + objRet.getNProt() + "</nProt>"
            + "<digVal>" + objRet.getDigVal() + "</digVal>"
            + "<cStat>" + objRet.getStatus() + "</cStat>"
            + "<xMotivo>" + objRet.getMotivo() + "</xMotivo>"
            + "</infProt>"
            + "</protNFe>"
            + "</nfeProc>");
    //------------------------------------------------------------------------- GRAVA XML PROCNFE ASSINADO
    String pathXML = Parametro.getPastaNFeXMLDistribuicao() + objRet.getNProt() + "_" + nf.getNumeroNF() + "_v" + "4.00-procNFe.xml";
    // The file is named <nProt>_<invoice number>_v4.00-procNFe.xml in the distribution folder.
    FuncoesIO.saveStringAsFile(nfeAssinada, pathXML);
    //---------------------------------------------------------------------- MOSTRA XML GERADO
    File arquivo = new File(pathXML);
    // The generated file is opened with the system's default application, which needs a desktop
    // environment.
    Desktop desktop = Desktop.getDesktop();
    desktop.open(arquivo);
    //-----------------------------------------------------------------------------------------
    execNFe.listarErrosWarnings();
    return true;
  }

  /**
   * Returns true only when the receipt was persisted; status "105" or any persistence error gives
   * false.
   */
  public boolean gravarRetorno(NotaFiscal nf, NFeConsultaServRet obj) {

    // The consultation result is copied into the receipt-query structure, with a nested protNFe,
    // so the same recibo mapping can be reused.
    ConsReciServRet objRet = new ConsReciServRet(); //dados de retorno do webserice

    objRet.setDhRecebimento(obj.getDhRecebimento());
    objRet.setMotivo(obj.getMotivo());

    ConsReciServRetProtNFe protNFe = new ConsReciServRetProtNFe();
    protNFe.setChNFe(obj.getChNFe());
    protNFe.setcMsg(obj.getcMsg());
    protNFe.setDhRecebimento(obj.getDhRecebimento());
    protNFe.setDigVal(obj.getDigVal());
    protNFe.setMotivo(obj.getMotivo());
    protNFe.setNProt(obj.getNProt());
    protNFe.setStatus(obj.getStatus());
    protNFe.setTpAmb(obj.getTpAmb());
    protNFe.setVerAplic(obj.getVerAplic());
    protNFe.setVersaoLeiaute(obj.getVersaoLeiaute());
    protNFe.setxMsg(obj.getxMsg());
    objRet.setProtNFe(protNFe);


    objRet.setStatus(obj.getStatus());
    objRet.setTpAmb(obj.getTpAmb());
    objRet.setUf(obj.getUf());
    objRet.setVerAplic(obj.getVerAplic());
    objRet.setVersaoLeiaute(obj.getVersaoLeiaute());
    objRet.setxMsg(obj.getxMsg());

    // Status "105" leaves the invoice untouched, and nothing is persisted.
    if (!UtilFunc.isClear(objRet.getStatus()) && objRet.getStatus().equals("105")) {
      return false;
    }


    if (objRet.getProtNFe() == null) {
      execNFe.getTela().addInformationIdent("Nenhuma informação da nota foi encontrada!", 3);
      return false;
    }

    try {
      // The receipt is persisted before the invoice is marked denied (110, 301 or 302) or
      // cancelled (101), so both are covered by the same error handling.
      DaoFactory.getInstance().getNotaFiscalReciboDAO().persist(getNotaFiscalRecibo(nf, nf.getRetorno(), objRet, ""), true);
      if (objRet.getStatus().equals("110") || objRet.getStatus().equals("301") || objRet.getStatus().equals("302")) {
        DaoFactory.getInstance().getNotaFiscalDAO().denegarNota(nf);
      } else if (objRet.getStatus().equals("101")) {
        DaoFactory.getInstance().getNotaFiscalDAO().cancelarNota(nf);
      }
    } catch (Exception e) {
      // The error text includes the invoice number and an indented dump of the returned data, so
      // the receipt can be recovered by hand.
      StringBuilder erro = new StringBuilder();
      erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Acme Sistemas");
      erro.append("\n");
      erro.append("Nota Fiscal: " + nf.getNumeroNF());
      erro.append("\n");
      erro.append("Dados de Recebimento:");
      erro.append("\n");
      erro.append(objRet.toString("     "));
      erro.append("\n");
      erro.append("Mensagem de Erro: \n     " + e.getMessage());
      execNFe.getTela().addError(erro.toString());
      return false;
    }
    return true;
  }

  /**
   * Builds the receipt from the invoice and the protNFe data; it also changes nfRetorno flags and
   * updates the stored invoice key as side effects.
   */
  private NotaFiscalRecibo getNotaFiscalRecibo(NotaFiscal nf, NotaFiscalRetorno nfRetorno, ConsReciServRet objRet, String xmlRecibo) throws Exception {
    if (nf == null || objRet == null || objRet.getProtNFe() == null) {
      return null;
    }
    NotaFiscalRecibo r = new NotaFiscalRecibo();

    // The denial check reads the outer status and the cancel check reads protNFe's status; both
    // come from the same value in gravarRetorno.
    if (nfRetorno != null && (objRet.getStatus().equals("110") || objRet.getStatus().equals("301") || objRet.getStatus().equals("302"))) {
      nfRetorno.setDenegado(true);
    }
    if (nfRetorno != null && objRet.getProtNFe().getStatus().equals("101")) {
      nfRetorno.setConfirmado(true);
      nfRetorno.setAutorizado(true);
    }
    r.setNotaFiscalRetorno(nfRetorno);
    r.setNotaFiscal(nf);
    r.setNempresa(nf.getNempresa());
    r.setNseqVendasCompras(nf.getNseqVendasCompras());
    r.setReferencia(nf.getReferencia());
    r.setData(nf.getData());
    r.setXmlRecibo(xmlRecibo);

    if (objRet.getProtNFe().getTpAmb() != null) {
      r.setAmbiente(Integer.valueOf(objRet.getProtNFe().getTpAmb()));
    }
    if (!UtilFunc.isClear(objRet.getProtNFe().getChNFe())) {
      r.setChaveNFe(objRet.getProtNFe().getChNFe());
    }
    // A receipt timestamp of 10 characters or fewer cannot hold a time part, so date and time are
    // both left null.
    if (!UtilFunc.isClear(objRet.getProtNFe().getDhRecebimento()) && objRet.getProtNFe().getDhRecebimento().length() > 10) {
      r.setDataRecebimento(Funcoes.formatDateFromUTC(objRet.getProtNFe().getDhRecebimento()));
      r.setHoraRecebimento(Funcoes.formatTimeFromUTC(objRet.getProtNFe().getDhRecebimento()));
    } else {
      r.setDataRecebimento(null);
      r.setHoraRecebimento(null);
    }
    if (!UtilFunc.isClear(objRet.getProtNFe().getDigVal())) {
      r.setDigVal(objRet.getProtNFe().getDigVal());
    }
    if (!UtilFunc.isClear(objRet.getProtNFe().getMotivo())) {
      r.setMotivo(objRet.getProtNFe().getMotivo());
    }
    if (!UtilFunc.isClear(objRet.getProtNFe().getNProt())) {
      r.setNProt(objRet.getProtNFe().getNProt());
    }
    if (!UtilFunc.isClear(objRet.getProtNFe().getStatus())) {
      r.setStatus(objRet.getProtNFe().getStatus());
    }
    r.setVersaoAplic(objRet.getProtNFe().getVerAplic());
    r.setVersaoLeiaute(objRet.getProtNFe().getVersaoLeiaute());
    r.setRejeitado(true);
    if (objRet.getProtNFe() != null && !UtilFunc.isClear(objRet.getProtNFe().getStatus())) {
      // Only statuses "100" and "150" count as confirmed, so "101" gives a cancelled receipt that
      // is not confirmed.
      r.setConfirmado(objRet.getProtNFe().getStatus().equals("100") || objRet.getProtNFe().getStatus().equals("150"));
      if (objRet.getProtNFe().getStatus().equals("101")) {
        r.setCancelado(true);
      }
      if (objRet.getProtNFe().getChNFe() != null) {
        // The invoice's stored key is overwritten with the key returned by the service.
        DaoFactory.getInstance().getNotaFiscalDAO().atualizarChave(nf, objRet.getProtNFe().getChNFe());
      }
    } else {
      r.setConfirmado(false);
    }

    // With apenasGerarRecibo true, this return is skipped even when no retorno exists.
    if (!apenasGerarRecibo && nfRetorno == null) {
      return null;
    }
    validarNFRetorno(r, nf);
    return r;
  }

  /**
   * Errors are logged and swallowed, so a failed retorno creation does not stop the receipt from
   * being persisted afterwards.
   */
  private void validarNFRetorno(NotaFiscalRecibo r, NotaFiscal nf) {
    try {
      // A retorno is created only when the invoice has none, so existing retornos are never
      // replaced here.
      if ((nf.getRetorno()) == null && apenasGerarRecibo) {
        NotaFiscalRetorno notaFiscalRetorno = new NotaFiscalRetorno();
        notaFiscalRetorno.setAmbiente(r.getAmbiente());
        notaFiscalRetorno.setAutorizado(r.isConfirmado());
        notaFiscalRetorno.setConfirmado(r.isConfirmado());
        if (nf.getChaveAcesso() != null) {
          notaFiscalRetorno.setChaveAcesso(nf.getChaveAcesso());
        } else {
          notaFiscalRetorno.setChaveAcesso("CHAVE");
        }
        notaFiscalRetorno.setConfirmado(r.isConfirmado());
        notaFiscalRetorno.setData(nf.getData());
        notaFiscalRetorno.setDenegado("110".equals(r.getStatus()) || "301".equals(r.getStatus()) || "302".equals(r.getStatus()));
        notaFiscalRetorno.setDtRecebimento(r.getDataRecebimento());
        notaFiscalRetorno.setHoraRecebimento(r.getHoraRecebimento());
        // The prefix marks retornos created from a status import instead of an authorisation
        // response.
        notaFiscalRetorno.setMotivo("IMP.SEFAZ: " + r.getMotivo());
        notaFiscalRetorno.setNempresa(nf.getNempresa());
        notaFiscalRetorno.setNroRec("0");
        notaFiscalRetorno.setNseqVendasCompras(nf.getNseqVendasCompras());
        notaFiscalRetorno.setReferencia(nf.getReferencia());
        notaFiscalRetorno.setRejeitado(!r.isConfirmado());
        notaFiscalRetorno.setStatus(r.getStatus());
        notaFiscalRetorno.setTempoMedio("0");
        notaFiscalRetorno.setUfCodigoIBGE(0);
        notaFiscalRetorno.setVersaoAplic(r.getVersaoAplic());
        notaFiscalRetorno.setVersaoLeiaute(r.getVersaoLeiaute());
        // The retorno is persisted directly and is not attached to the invoice object.
        DaoFactory.getInstance().getNotaFiscalRetornoDAO().persist(notaFiscalRetorno);
        r.setNotaFiscalRetorno(nf.getRetorno());
      }
    } catch (Exception e) {
      execNFe.getTela().addError(e);
    }
  }

  /**
   * Concatenates fixed-width fields of 2, 4, 14, 2, 3, 9, 1 and 8 digits, 43 in total, and the
   * caller adds the check digit to reach 44. For example, series "1" becomes "001" and number
   * "123" becomes "000000123".
   */
  public String getChaveAcessoSemDV(NotaFiscal nf) throws ParseException {
    StringBuilder sb = new StringBuilder();
    try {
      sb.append(Funcoes.completaE(Funcoes.getStrTamMax(execNFe.getEmpresa().getCodigoUFIBGE(), 2), '0', 2));
      // The invoice date is formatted as yyMM, which gives the four date digits of the key.
      sb.append(DateTimeUtil.getInstance().parse("yyMM", nf.getData()));
      sb.append(Funcoes.completaE(Funcoes.getStrTamMax(execNFe.getEmpresa().getCnpjCpf(), 14), '0', 14));
      sb.append(Funcoes.completaE(Funcoes.getStrTamMax(nf.getModeloEspecie(), 2), '0', 2));
      sb.append(Funcoes.completaE(Funcoes.getStrTamMax(nf.getSerie(), 3), '0', 3));
      sb.append(Funcoes.completaE(Funcoes.getStrTamMax(String.valueOf(nf.getNumeroNF()), 9), '0', 9));
      // The emission-form digit is always "1" here, whatever the invoice's contingency type.
      sb.append(Funcoes.completaE(Funcoes.getStrTamMax("1", 1), '0', 1));
      sb.append(Funcoes.completaE(Funcoes.getStrTamMax(String.valueOf(nf.getNseqVendasCompras()), 8), '0', 8));


    } catch (Exception e) {
      // A failure is only logged, and the partial key built so far is returned; the 44-character
      // check in the batch then rejects it if it is too short.
      execNFe.getTela().addError("Erro durante a geração da Chave de Acesso sem Dígito Verificador!  " + "\r\n" + "Erro:" + "\r\n" + "  " + e.getMessage());
    }
    return sb.toString();
  }
}
