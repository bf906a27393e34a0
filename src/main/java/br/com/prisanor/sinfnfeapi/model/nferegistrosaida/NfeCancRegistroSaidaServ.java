package br.com.prisanor.sinfnfeapi.model.nferegistrosaida;

/**
 * Pedido de cancelamento do Registro de Saída. Fica vazio: o cancRegSaida é
 * gerado por JAXB (model.registroSaida.CancRegSaida) e este objeto só serve
 * para criar o perfil de assinatura ({@link NfeCancRegistroSaidaServXML}).
 */
public class NfeCancRegistroSaidaServ {
}
