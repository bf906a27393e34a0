/**
 * Classes JAXB (escritas à mão, só o necessário) do retConsSitNFe v4.00 e dos
 * procEventoNFe que ele traz. O namespace da NF-e é o padrão (sem prefixo) ao
 * gerar o XML.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "", namespaceURI = "http://www.portalfiscal.inf.br/nfe"))
package br.com.prisanor.sinfnfeapi.model.consultaNFe;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
