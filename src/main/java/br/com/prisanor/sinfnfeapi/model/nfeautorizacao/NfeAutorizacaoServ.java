package br.com.prisanor.sinfnfeapi.model.nfeautorizacao;

/**
 * Pedido de autorização da NF-e. Fica vazio: o enviNFe é montado pelo
 * GeradorNFe e este objeto só serve para criar o perfil de assinatura
 * ({@link NfeAutorizacaoServXML}).
 */
public class NfeAutorizacaoServ {
}
