package br.com.prisanor.sinfnfeapi.model.nferegistrosaida;

/**
 * Pedido de Registro de Saída. Fica vazio: o envRegSaida é gerado por JAXB
 * (model.registroSaida.EnvRegSaida) e este objeto só serve para criar o perfil
 * de assinatura ({@link NfeRegistroSaidaServXML}).
 */
public class NfeRegistroSaidaServ {
}
