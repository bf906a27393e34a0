package br.com.prisanor.sinfnfeapi.model.epecevento;

import br.com.prisanor.sinfnfeapi.model.EventoRetBase;

/** Retorno do EPEC (retEnvEvento, tpEvento 110140; 136 = registrado, não vinculado a NF-e). */
public class EPECEventoServRet extends EventoRetBase {
}
