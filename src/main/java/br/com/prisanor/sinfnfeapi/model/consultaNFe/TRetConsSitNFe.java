package br.com.prisanor.sinfnfeapi.model.consultaNFe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Retorno da consulta da situação (retConsSitNFe v4.00): os campos simples e os procEventoNFe (o protNFe não é lido aqui). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsSitNFe", propOrder = { "tpAmb", "verAplic", "cStat", "xMotivo", "cUF", "dhRecbto", "chNFe", "procEventoNFe" })
@XmlRootElement(name = "retConsSitNFe")
public class TRetConsSitNFe {

	private String tpAmb;
	private String verAplic;
	private String cStat;
	private String xMotivo;
	private String cUF;
	private String dhRecbto;
	private String chNFe;
	private List<TProcEvento> procEventoNFe;
	@XmlAttribute(name = "versao")
	private String versao;

	/** Os eventos da NF-e (cancelamento, CC-e...), na ordem do XML; lista vazia se não houver. */
	public List<TProcEvento> getProcEventoNFe() {
		if (procEventoNFe == null)
			procEventoNFe = new ArrayList<TProcEvento>();
		return procEventoNFe;
	}
}
