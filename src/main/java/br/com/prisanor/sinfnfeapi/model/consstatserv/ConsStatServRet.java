package br.com.prisanor.sinfnfeapi.model.consstatserv;

import br.com.prisanor.sinfnfeapi.model.RetornoBase;

/** Retorno do status do serviço (retConsStatServ): só status e motivo. */
public class ConsStatServRet extends RetornoBase {

	@Override
	protected void adicionarCampos(StringBuilder sb, String indent) {
	}
}
