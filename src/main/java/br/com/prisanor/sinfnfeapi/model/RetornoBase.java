package br.com.prisanor.sinfnfeapi.model;

/**
 * Base dos retornos da SEFAZ: status (cStat) e motivo (xMotivo), e a listagem
 * dos campos para mensagens.
 */
public abstract class RetornoBase {

	private String status;
	private String motivo;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	/** Lista os campos, um por linha, cada linha começando com {@code indent}. */
	public String toString(String indent) {
		StringBuilder sb = new StringBuilder();
		campo(sb, indent, "Status", status);
		campo(sb, indent, "Motivo", motivo);
		adicionarCampos(sb, indent);
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString("");
	}

	/** Acrescenta os campos próprios da subclasse, com {@link #campo}. */
	protected abstract void adicionarCampos(StringBuilder sb, String indent);

	protected static void campo(StringBuilder sb, String indent, String nome, Object valor) {
		if (sb.length() > 0)
			sb.append('\n');
		sb.append(indent == null ? "" : indent).append(nome).append(": ").append(valor == null ? "" : valor);
	}
}
