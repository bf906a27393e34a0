/**
 * Classes JAXB (escritas à mão, só o necessário) da distribuição de DF-e de
 * interesse v1.01: o pedido distDFeInt (gerado), o retDistDFeInt e o resumo
 * resNFe de um docZip (lidos). O namespace da NF-e é o padrão (sem prefixo) ao
 * gerar o XML.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "", namespaceURI = "http://www.portalfiscal.inf.br/nfe"))
package br.com.prisanor.sinfnfeapi.model.nfeDistribuicaoDFE;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
