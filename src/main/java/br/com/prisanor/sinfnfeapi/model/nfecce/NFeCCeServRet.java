package br.com.prisanor.sinfnfeapi.model.nfecce;

import br.com.prisanor.sinfnfeapi.model.EventoRetBase;

/** Retorno do registro da Carta de Correção (retEnvEvento, tpEvento 110110; 135 = registrado e vinculado). */
public class NFeCCeServRet extends EventoRetBase {
}
