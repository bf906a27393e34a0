/*
 * Validates an XML string against an XSD file by writing it to a temp file, running a separate
 * Java process on the validator jar with the response path, XML path and XSD path as arguments,
 * waiting for it to exit, and returning the text of the response file it wrote.
 */
package br.com.prisanor.sinfnfe.validator;

import br.com.prisanor.sinfnfeapi.model.Parametro;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class NfeXMLValidator {

    /**
     * Resolved once, when the class loads, from the Sinf folder.
     */
    public static String PATH_XML_VALIDATOR = Parametro.getPastaSinf()+"/nfe-xsd-validator.jar";
    
    public static String validar(String xml, String arquivoXSD) throws Exception {
    
        File arquivoRespTemp = new File(Parametro.getPastaTemp()+"/nfe-val-ret.resp");
        File arquivoXmlTemp = new File(Parametro.getPastaTemp()+"/nfe-val-arq.xml");
        
        try {
            
            // Deleting stale files first means the final read sees only this run's output, or
            // fails if none was written.
            if (arquivoRespTemp.exists()) arquivoRespTemp.delete();
            if (arquivoXmlTemp.exists()) arquivoXmlTemp.delete();
            
            FileUtils.writeStringToFile(arquivoXmlTemp, xml, "UTF8");
            
            // The external validator writes its result to the response file; its console is not read
            Process process = Runtime.getRuntime().exec(
                    Parametro.getPastaSinf()+"/runtimes/jre7/bin/javaw.exe" 
                            + " -jar " + PATH_XML_VALIDATOR
                            + " \"" + arquivoRespTemp.getAbsolutePath() + "\"" 
                            + " \"" + arquivoXmlTemp.getAbsolutePath() + "\" "
                            + " \"" + arquivoXSD + "\"");
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
            // Blocks until the validator exits, so the response file is complete before it is
            // read.
            process.waitFor();
            
            return FileUtils.readFileToString(arquivoRespTemp, "UTF8");
            
        } finally {
            // Runs on both return and exception, so neither temp file is left behind.
            if (arquivoRespTemp.exists()) arquivoRespTemp.delete();
            if (arquivoXmlTemp.exists()) arquivoXmlTemp.delete();
        }
        
    }

}
