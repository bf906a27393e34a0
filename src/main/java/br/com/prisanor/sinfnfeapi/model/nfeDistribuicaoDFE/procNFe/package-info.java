/**
 * Classes JAXB (escritas à mão, só leitura e só o necessário) do nfeProc
 * v4.00 que vem num docZip "procNFe_v4.00.xsd" da distribuição de DF-e. Os
 * elementos não mapeados (itens, impostos, Signature...) são ignorados.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "", namespaceURI = "http://www.portalfiscal.inf.br/nfe"))
package br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE.procNFe;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
