/*
 * Queries the receipt-processing web service for notes that already hold a stored return with a
 * receipt number, then records what the service answered. verificarRetorno builds and validates a
 * receipt query for each note, saves the request and response XML to disk, and passes the response
 * to gravarRetorno. gravarRetorno parses the response, handles several status codes, and uses
 * getNotaFiscalRecibo to build a NotaFiscalRecibo that it persists. It also updates the access key
 * and the denial state. When apenasGerarRecibo is set, a receipt is built even for a note with no
 * return, and validarNFRetorno creates and persists a return for it. Parametro's environment is a
 * static setting that is switched for each note before its query is built.
 */
package br.com.prisanor.sinfnfe.execute;

import br.com.prisanor.sinfnfe.dao.ConfigNFeDAO;
import br.com.prisanor.sinfnfe.dao.base.DaoFactory;
import br.com.prisanor.sinfnfe.funcoes.FuncoesIO;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRecibo;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalRetorno;
import br.com.prisanor.sinfnfe.model.webservicenfe.WebserviceNFeFactory;
import br.com.prisanor.sinfnfe.validator.NfeXMLValidator;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.consrecinfe.ConsReciServ;
import br.com.prisanor.sinfnfeapi.model.consrecinfe.ConsReciServRet;
import br.com.prisanor.sinfnfeapi.model.consrecinfe.ConsReciServRetXML;
import br.com.prisanor.sinfnfeapi.model.consrecinfe.ConsReciServXML;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumFormaEmissaoNFe;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoAmbiente;
import br.com.prisanor.sinfnfeapi.model.procnfe.ProcNFe;
import br.com.prisanor.sinfnfeapi.model.procnfe.ProcNFeXML;
import br.com.prisanor.sinfnfeapi.util.Funcoes;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import novelty.function.UtilFunc;

public class ExecNFeVerificarProcessamento {
    
    /**
     * Supplies the certificate preparation, the company (UF and IBGE code) and the final
     * error/warning listing used during the query loop.
     */
    private ExecutarNFe execNFe;
    /**
     * When true, getNotaFiscalRecibo keeps going for a note without a return, and validarNFRetorno
     * creates a return from the receipt.
     */
    private boolean apenasGerarRecibo;

    /**
     * Defaults apenasGerarRecibo to false, so a note with no return yields no receipt from
     * getNotaFiscalRecibo.
     */
    public ExecNFeVerificarProcessamento(ExecutarNFe execNFe) {
        this.execNFe = execNFe;
        this.apenasGerarRecibo = false;
    }

    public ExecNFeVerificarProcessamento(ExecutarNFe execNFe, boolean apenasGerarRecibo) {
        this.execNFe = execNFe;
        this.apenasGerarRecibo = apenasGerarRecibo;
    }    
    
    /**
     * Returns null when nf, objRet or its protNFe is null. It also returns null when nfRetorno is
     * null and apenasGerarRecibo is false, but the contingency reset further down has already run
     * by then.
     */
    private NotaFiscalRecibo getNotaFiscalRecibo(NotaFiscal nf, NotaFiscalRetorno nfRetorno, ConsReciServRet objRet, String xmlRecibo) throws Exception {
        if ((nf == null) || (objRet == null) || (objRet.getProtNFe() == null)) {
            return null;
        } else {
            NotaFiscalRecibo r = new NotaFiscalRecibo();
            r.setNotaFiscalRetorno(nfRetorno);
            r.setNotaFiscal(nf);
            r.setNempresa(nf.getNempresa());
            r.setNseqVendasCompras(nf.getNseqVendasCompras());
            r.setReferencia(nf.getReferencia());
            r.setData(nf.getData());
            r.setXmlRecibo(xmlRecibo);
            
            // Reads the batch-send XML from the send folder, named after the return's idLote plus
            // "-env-lote.xml". A read failure is only logged, so xmlEnvio stays null.
            String xmlEnvio = null;
            try {
                File fArquivo = null;
                 fArquivo = new File(Parametro.getPastaNFeXMLEnvio() + nf.getRetorno().getIdLote() + "-env-lote.xml");
                 if (fArquivo.exists()) {
                     xmlEnvio = FuncoesIO.readFileAsString(Parametro.getPastaNFeXMLEnvio() + nf.getRetorno().getIdLote() + "-env-lote.xml");
                 }
            } catch(Exception e) {
                ExecutarNFe.getTela().addInformationIdent("Falha abrindo arquivo XML de envio \n" + e.toString());
            }
            
            // The send XML and the receipt are merged into a ProcNFe distribution XML only when
            // the return, the receipt and the send XML are all present. Otherwise the distribution
            // XML is the raw receipt response.
            if ( (nfRetorno != null) && (!UtilFunc.isClear(xmlRecibo)) && (!UtilFunc.isClear(xmlEnvio)) ) {
                ProcNFe procNFe = new ProcNFe();
                procNFe.setXmlEnvio(xmlEnvio);
                procNFe.setXmlRecibo(xmlRecibo);
                ProcNFeXML procNFeXML = new ProcNFeXML(procNFe);
                String recibo = procNFeXML.toXML();
                r.setXmlDistRecibo(recibo);
            } else{
                r.setXmlDistRecibo(xmlRecibo);
            }
            
            // tpAmb is parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException out of this method.
            if (objRet.getProtNFe().getTpAmb()!=null) { r.setAmbiente(Integer.valueOf(objRet.getProtNFe().getTpAmb())); }
            if (!UtilFunc.isClear(objRet.getProtNFe().getChNFe())) { r.setChaveNFe(objRet.getProtNFe().getChNFe()); }
            // Only a reception timestamp longer than 10 characters is converted into separate date
            // and time through the Funcoes UTC helpers. A shorter or blank value clears both
            // fields.
            if ( (!UtilFunc.isClear(objRet.getProtNFe().getDhRecebimento())) && (objRet.getProtNFe().getDhRecebimento().length()>10) ) {
                r.setDataRecebimento(Funcoes.formatDateFromUTC(objRet.getProtNFe().getDhRecebimento()));
                r.setHoraRecebimento(Funcoes.formatTimeFromUTC(objRet.getProtNFe().getDhRecebimento()));
            } else {
                r.setDataRecebimento(null);
                r.setHoraRecebimento(null);
            }
            if (!UtilFunc.isClear(objRet.getProtNFe().getDigVal())) { r.setDigVal(objRet.getProtNFe().getDigVal()); }
            if (!UtilFunc.isClear(objRet.getProtNFe().getMotivo())) { r.setMotivo(objRet.getProtNFe().getMotivo()); }
            if (!UtilFunc.isClear(objRet.getProtNFe().getNProt())) { r.setNProt(objRet.getProtNFe().getNProt()); }
            if (!UtilFunc.isClear(objRet.getProtNFe().getStatus())) { r.setStatus(objRet.getProtNFe().getStatus()); }
            r.setVersaoAplic(objRet.getProtNFe().getVerAplic());
            r.setVersaoLeiaute(objRet.getProtNFe().getVersaoLeiaute());
            // rejeitado is set to true here whatever the status. The confirmado value computed
            // below is what validarNFRetorno uses to decide rejection.
            r.setRejeitado(true);
            
            // Only protocol status "100" or "150" counts as confirmed. Status "301", "302" or
            // "205" marks the note's own return as denied, but only when a return exists.
            if ((objRet.getProtNFe() != null) && (!UtilFunc.isClear(objRet.getProtNFe().getStatus())) ) {
                r.setConfirmado( (objRet.getProtNFe().getStatus().equals("100")) || (objRet.getProtNFe().getStatus().equals("150")) );
                if ((nfRetorno != null) && ((objRet.getProtNFe().getStatus().equals("301")) || (objRet.getProtNFe().getStatus().equals("302")) || (objRet.getProtNFe().getStatus().equals("205")))) {
                    nf.getRetorno().setDenegado(true);
                }
            } else {
                r.setConfirmado(false);
            }
                
            // An unconfirmed note that was in SVCAN or SVCRS contingency has its contingency date,
            // time and type cleared, and the change is persisted through
            // marcarTipoEmissaoContingencia.
            if ( (!r.isConfirmado()) && ( (nf.getTipoContingencia().equals(EnumFormaEmissaoNFe.contingenciaSVCAN.toInt()) || (nf.getTipoContingencia().equals(EnumFormaEmissaoNFe.contingenciaSVCRS.toInt())) ) ) ) {
                nf.setDataContigencia(null);
                nf.setHoraContigencia(null);
                nf.setTipoContingencia(null);
                DaoFactory.getInstance().getNotaFiscalDAO().marcarTipoEmissaoContingencia(nf);
            }
            
            // This return happens after the contingency change above has already been persisted.
            if ( (!apenasGerarRecibo) && (nfRetorno == null) ) {
                return null;    
            }

            validarNFRetorno(r, nf);
            return r;
        }    
    }
       
    /**
     * Acts only when the note has no return and apenasGerarRecibo is set. It copies the receipt's
     * fields into a new return and persists it. Any exception is logged to the screen and not
     * propagated.
     */
    private void validarNFRetorno(NotaFiscalRecibo r, NotaFiscal nf) {
        try {
            if (   (nf.getRetorno()==null) && (apenasGerarRecibo)  ) {
                NotaFiscalRetorno notaFiscalRetorno = new NotaFiscalRetorno();

                notaFiscalRetorno.setAmbiente(r.getAmbiente());
                notaFiscalRetorno.setAutorizado(r.isConfirmado());
                if (nf.getChaveAcesso()!=null) { 
                    notaFiscalRetorno.setChaveAcesso(nf.getChaveAcesso()); 
                } else {
                    notaFiscalRetorno.setChaveAcesso("CHAVE");
                }

                notaFiscalRetorno.setConfirmado(r.isConfirmado());
                notaFiscalRetorno.setData(nf.getData());
                // Uses the same three denial statuses as getNotaFiscalRecibo. Calling equals on
                // the literal keeps a null status from throwing.
                notaFiscalRetorno.setDenegado("301".equals(r.getStatus()) || "302".equals(r.getStatus()) || "205".equals(r.getStatus()));
                notaFiscalRetorno.setDtRecebimento(r.getDataRecebimento());
                notaFiscalRetorno.setHoraRecebimento(r.getHoraRecebimento());
                // The motivo is prefixed with "IMP.SEFAZ: ". For example, a motivo of "Autorizado"
                // becomes "IMP.SEFAZ: Autorizado".
                notaFiscalRetorno.setMotivo("IMP.SEFAZ: " + r.getMotivo());
                notaFiscalRetorno.setNempresa(nf.getNempresa());
                notaFiscalRetorno.setNroRec("0");

                notaFiscalRetorno.setNseqVendasCompras(nf.getNseqVendasCompras());
                notaFiscalRetorno.setReferencia(nf.getReferencia());
                // Rejected is always the inverse of confirmed here, so status "100" gives
                // rejeitado false.
                notaFiscalRetorno.setRejeitado(!r.isConfirmado());
                notaFiscalRetorno.setStatus(r.getStatus());
                notaFiscalRetorno.setTempoMedio("0");
                notaFiscalRetorno.setUfCodigoIBGE(0);
                notaFiscalRetorno.setVersaoAplic(r.getVersaoAplic());
                notaFiscalRetorno.setVersaoLeiaute(r.getVersaoLeiaute());

                // After persisting, the note's return reference is set to null and the receipt is
                // linked to that null value.
                DaoFactory.getInstance().getNotaFiscalRetornoDAO().persist(notaFiscalRetorno);
                nf.setRetorno(null);
                r.setNotaFiscalRetorno(nf.getRetorno());
            }
        } catch(Exception e) {
            ExecutarNFe.getTela().addError(e);
        }
    }
    
    /**
     * Returns false for a null or empty list, a failed XSD validation, or any exception, and any
     * of these stops the whole loop. Notes without a return and empty service responses are
     * skipped. Whatever gravarRetorno returns, the result is unchanged, and the method returns
     * true after listing errors and warnings.
     */
    public boolean verificarRetorno(List<NotaFiscal> listaNF) {
        
        ExecutarNFe.getTela().addInformation(null);
        ExecutarNFe.getTela().addInformation("Consultando status das notas fiscais no web service...");

        if ((listaNF==null) || (listaNF.size() <= 0)) {
            ExecutarNFe.getTela().addError("Nenhuma nota encontrada para consulta");
            return false;
        }
        
        WebserviceNFeFactory ws;
        
        for (NotaFiscal nf : listaNF) {
           try {   

               if (nf.getRetorno() == null) {
                   continue;
               }

               ExecutarNFe.getTela().addInformation(null);
               ExecutarNFe.getTela().addInformationIdent(String.format("NF-e nº %s...", nf.getNumeroNF()));

               // The environment is a static setting in Parametro, so it is set from this note's
               // return before the request XML is built and sent.
               Parametro.setTipoAmbiente(EnumTipoAmbiente.fromInt( nf.getRetorno().getAmbiente() ));
               ConsReciServ objC = new ConsReciServ();
               objC.setNRec(nf.getRetorno().getNroRec());

               ConsReciServXML envioObjC = new ConsReciServXML(objC);
               // The request is saved as "<nroRec>-ped-rec.xml" before validation, so even a
               // request that fails validation leaves a file behind.
               FuncoesIO.saveStringAsFile( envioObjC.getXmlStr(), Parametro.getPastaNFeXMLVerificaProcessamento() + nf.getRetorno().getNroRec() + "-ped-rec.xml");

               String dadosMsg = envioObjC.getXmlStr();
               try {
                 // The XSD file is looked up in the temp folder under the name the request object
                 // reports. Any result other than "OK" aborts the remaining notes.
                 String retornoValidacao = NfeXMLValidator.validar(dadosMsg, Parametro.getPastaTemp() + envioObjC.getArqXSD());
                 if (!retornoValidacao.equals("OK")) {
                    ExecutarNFe.getTela().addError(retornoValidacao);
                    return false;
                }
               } catch(Exception e) {
                  ExecutarNFe.getTela().addError(e);
                  return false;
               }

               // The certificate and the web-service factory are both chosen by the note's
               // contingency type, so notes in one list can be sent to different services.
               execNFe.PrepararDadosCertificado(nf.getTipoContingencia());
               ws = new WebserviceNFeFactory(nf.getTipoContingencia());
               String r;
               // Sends the message with the company's UF IBGE code, the layout version formatted
               // as a string, and the note's model. An empty answer is reported as a communication
               // failure and the loop moves on.
               r = ws.NfeRetAutorizacao(dadosMsg, execNFe.getEmpresa().getCodigoUFIBGE(), Funcoes.parseBigDecimalToStr(objC.getVersaoLeiaute(), true), nf.getModeloEspecie());
               if (UtilFunc.isClear(r)) {
                  ExecutarNFe.getTela().addInformationIdent("Falha de comunicação com o servidor", 2);
                  continue;
               } 

               // The response is saved as "<idLote>-pro-rec.xml". This is the same idLote that
               // getNotaFiscalRecibo uses to find the matching send file.
               FuncoesIO.saveStringAsFile( r, Parametro.getPastaNFeXMLRecibo() + nf.getRetorno().getIdLote() + "-pro-rec.xml");
               if (!gravarRetorno(nf, r)) {

               } 

            } catch(InvocationTargetException e) {
               // A reflective call failure from the web-service layer is reported as a connection
               // or certificate problem and ends the whole batch with false.
               ExecutarNFe.getTela().addError(e + "\n Erro ao conectar ao Webservice.\n "
                       + "      As possíveis causas incluem: \n"
                       + "      Problemas na conexão com Internet. \n"
                       + "      Configuração incorreta do Certificado Digital.\n"
                       + "      Certificado não conectado ao micro.");
               return false;
            } catch(Exception e) {
                ExecutarNFe.getTela().addError(e);
                return false;
            }
        }
        
        execNFe.listarErrosWarnings();
        return true;

    }
   
    /**
     * Returns true after persisting the receipt or after a "553" emission-mode adjustment. Returns
     * false for status "105", a missing protNFe, a "204" re-query, or a database failure. Errors
     * while parsing the XML propagate to the caller.
     */
    public boolean gravarRetorno(NotaFiscal nf, String xml) throws Exception {
        
        ConsReciServRetXML ret = new ConsReciServRetXML(xml);
        ConsReciServRet objRet = ret.gerarObjRetorno();
        
        if (objRet.getStatus()!=null) {
            ExecutarNFe.getTela().addInformationIdent("Status: " + objRet.getStatus(), 2);
        }
        ExecutarNFe.getTela().addInformationIdent(objRet.getMotivo(), 2);
        
        // Status "105" stops here before the protNFe check, so nothing is persisted.
        if (   (!UtilFunc.isClear(objRet.getStatus())) &&
               (objRet.getStatus().equals("105"))
        ) {
            return false;
        }

        if (objRet.getProtNFe() == null) {
            ExecutarNFe.getTela().addInformationIdent("Nenhuma informação da nota foi encontrada!", 3);
            return false;
        } else {
            // For status "553", the emission mode is taken from the return's versaoAplic. If it
            // contains "SVC", the UF's SV service name picks SVCAN or SVCRS, and the emission date
            // and time become the contingency date and time. Otherwise the mode is normal and
            // those fields are cleared. Once the update is persisted, the method returns true
            // without saving a receipt.
            if (    (objRet.getStatus()!=null) &&
                    (objRet.getStatus().equals("553"))
            ) {
                // Ajusta o tipo de emissão da nota conforme o serviço que a processou
                if (nf.getRetorno().getVersaoAplic().contains("SVC")) {
                    // A service name other than "SVCAN" or "SVCRS" leaves the contingency type
                    // unchanged, but the contingency date and time are still set.
                    if ( (WebserviceNFeFactory.getSVByUf(execNFe.getEmpresa().getUf())).equals("SVCAN") ) {
                        nf.setTipoContingencia(EnumFormaEmissaoNFe.contingenciaSVCAN.toInt());
                    } else {
                        if ( (WebserviceNFeFactory.getSVByUf(execNFe.getEmpresa().getUf())).equals("SVCRS")) {
                           nf.setTipoContingencia(EnumFormaEmissaoNFe.contingenciaSVCRS.toInt());   
                       }
                    }
                   nf.setDataContigencia(nf.getDtEmissao());
                   nf.setHoraContigencia(nf.getHoraEmissao());                   
                } else {
                   nf.setTipoContingencia(EnumFormaEmissaoNFe.normal.toInt());
                   nf.setDataContigencia(null);
                   nf.setHoraContigencia(null); 
                }

               DaoFactory.getInstance().getNotaFiscalDAO().marcarTipoEmissaoContingencia(nf);
               ExecutarNFe.getTela().addInformationIdent("");
               ExecutarNFe.getTela().addInformationIdent("Nota fiscal foi atualizada para o modo de emissão: " + EnumFormaEmissaoNFe.fromInt(nf.getTipoContingencia()).toString(), 3);
               ExecutarNFe.getTela().addInformationIdent("Altere nas configurações de NF-e para esse modo de emissão e realize o processo novamente.", 3);
               return true;
            }

            if ( (objRet.getProtNFe() != null) && 
                 (!UtilFunc.isClear(objRet.getProtNFe().getStatus())) ) {
                if (    (objRet.getProtNFe().getStatus().equals("100")) ||
                        (objRet.getProtNFe().getStatus().equals("150"))
                ) {
                   // Only for protocol status "100" or "150", the full response XML is passed to
                   // GeradorNFe.validarAssinaturaProcessmentoEnvio, with the company's NF-e
                   // configuration loaded first.
                   GeradorNFe gerador = new GeradorNFe(execNFe);
                   gerador.setConfigNfeGerador( ConfigNFeDAO.getInstance().findConfigNFe(Parametro.getNEmpresa()) );
                   gerador.validarAssinaturaProcessmentoEnvio(0L, null, xml, nf);
                }

                ExecutarNFe.getTela().addInformationIdent("Informações da nota fiscal:", 2);
                ExecutarNFe.getTela().addInformationIdent("Status da NF: " + objRet.getProtNFe().getStatus(), 3);
                ExecutarNFe.getTela().addInformationIdent(objRet.getProtNFe().getMotivo(), 3);
                // The protocol motivo is copied onto the note for any non-blank protocol status.
                nf.setMotivo(objRet.getProtNFe().getMotivo());
            }
        }

       if (objRet.getStatus()!=null) {
          // Status "486" only prints guidance and does not change the flow.
          if (objRet.getStatus().equals("486")) {
             ExecutarNFe.getTela().addInformationIdent("");
             ExecutarNFe.getTela().addInformationIdent("Informação do Responsável Fiscal (Contador) obrigatório para downaload do XML.", 2);
             ExecutarNFe.getTela().addInformationIdent("Cadastre em Manutenção/Empresas aba Dados NF-e, campo Responsável Fiscal(Contador)/Aut. XML e marque a opção 'Autorizado Download do XML da NF-e'", 3);
          }
       }

       try {
            
            if ( (objRet.getProtNFe() != null) && 
                 (!UtilFunc.isClear(objRet.getProtNFe().getStatus())) ) {
                 // Status "204" with "[nRec:" in the motivo means the note is registered under a
                 // different receipt number, which is read from the motivo.
                 if ( (objRet.getProtNFe().getStatus().equals("204")) && (objRet.getProtNFe().getMotivo().contains("[nRec:"))) {
                    // Atualiza o recibo com o informado no motivo e consulta novamente
                    ExecutarNFe.getTela().addInformationIdent("NF-e/NFC-e possui outro recibo registrado, atualizando o recibo e efetuando o processamento novamente...", 3);

                    String nrec = objRet.getProtNFe().getMotivo();
                    // Takes the text from "[nRec:" up to, but not including, the last character,
                    // then removes the marker. For example, "Duplicidade [nRec:123456]" gives
                    // "123456", which is then trimmed.
                    nrec = nrec.substring(nrec.indexOf("[nRec:"), nrec.length()-1).replace("[nRec:", "");
                    nf.getRetorno().setNroRec(nrec.trim());

                    // The updated return is persisted before the note is queried again by itself.
                    // That nested verificarRetorno call does its own logging and persisting, and
                    // this call returns false regardless of its outcome.
                    DaoFactory.getInstance().getNotaFiscalRetornoDAO().persist(nf.getRetorno());
                    List<NotaFiscal> nfAux = new ArrayList<>();
                    nfAux.add(nf);
                    verificarRetorno(nfAux);
                    return false;
                    
                 } else if ( (objRet.getProtNFe().getStatus() != null) && (objRet.getProtNFe().getStatus().equals("868") )) { //Retirar notas transporte
                    ExecutarNFe.getTela().addInformationIdent("Correção: REMOVER TRANSPORTADORA, REBOQUE E VEÍCULOS DA NF-E.", 3);
                    ExecutarNFe.getTela().addInformationIdent("Mais informações consultar NT 2016.002.", 3);  
                 }
            }
            
            // The receipt is built from the note, its current return, the parsed response and the
            // raw XML.
            DaoFactory.getInstance().getNotaFiscalReciboDAO().persist(getNotaFiscalRecibo(  nf, nf.getRetorno(), objRet, xml  ), true);
            // The note's access key is replaced with the one from the protocol whenever the
            // protocol carries one.
            if (objRet.getProtNFe().getChNFe() != null) {
                DaoFactory.getInstance().getNotaFiscalDAO().atualizarChave(nf, objRet.getProtNFe().getChNFe());
            }
            // Status "301", "302" or "205" is also persisted as a denial on the note through
            // denegarNota.
            if (    (!UtilFunc.isClear(objRet.getProtNFe().getStatus())) &&
                     (   (objRet.getProtNFe().getStatus().equals("301")) || 
                         (objRet.getProtNFe().getStatus().equals("302")) || 
                         (objRet.getProtNFe().getStatus().equals("205") )
                     ) 
            ) {   
                 DaoFactory.getInstance().getNotaFiscalDAO().denegarNota(nf);
            }
            return true;
            
       } catch(Exception e) {
           // A database failure is reported with the note number and an indented dump of the
           // parsed response, so the received data is not lost. The method then returns false.
           StringBuilder erro = new StringBuilder();
           erro.append("Falha inserindo dados no banco de dados, guarde os dados do recebimento e entre em contato com a Exemplo Sistemas\n");
           erro.append("Nota Fiscal: " + nf.getNumeroNF() + "\n");
           erro.append("Dados de Recebimento:\n");
           erro.append( objRet.toString("     ") + "\n");
           erro.append("Mensagem de Erro: \n     " + e.getMessage());
           ExecutarNFe.getTela().addError(erro.toString());
       }
       return false;
        
    }    
    
}
