package br.com.prisanor.sinfnfeapi.model.enumerated;

/**
 * Evento de manifestação do destinatário. O número (1 a 4) é o da linha de
 * comando e o gravado em SITUACAOMANIFESTACAO (0 = sem manifestação); o
 * código é o tpEvento e toString() o descEvento, exatamente como no leiaute.
 */
public enum EnumEventoManifestacao {

	confirmacao(1, "210200", "Confirmacao da Operacao"),
	ciencia(2, "210210", "Ciencia da Operacao"),
	desconhecimento(3, "210220", "Desconhecimento da Operacao"),
	operacaoNaoRealizada(4, "210240", "Operacao nao Realizada");

	private final int numero;
	private final String codigo;
	private final String descricao;

	EnumEventoManifestacao(int numero, String codigo, String descricao) {
		this.numero = numero;
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/** tpEvento. */
	public String toCodigo() {
		return codigo;
	}

	/** @throws IllegalArgumentException se o número não for de 1 a 4 */
	public static EnumEventoManifestacao fromInt(int numero) {
		for (EnumEventoManifestacao evento : values())
			if (evento.numero == numero)
				return evento;
		throw new IllegalArgumentException("Manifestação do destinatário inválida: " + numero + " (1 a 4)");
	}

	/** descEvento. */
	@Override
	public String toString() {
		return descricao;
	}
}
