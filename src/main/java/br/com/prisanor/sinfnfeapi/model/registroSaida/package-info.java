/**
 * Classes JAXB (escritas à mão, só o necessário) do Registro de Saída v1.00:
 * o envRegSaida e o cancRegSaida, só gerados (XMLConverter.marshallObject). O
 * leiaute é o dos setters; os elementos têm o nome das propriedades. O
 * namespace da NF-e é o padrão (sem prefixo) ao gerar o XML.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "", namespaceURI = "http://www.portalfiscal.inf.br/nfe"))
package br.com.prisanor.sinfnfeapi.model.registroSaida;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
