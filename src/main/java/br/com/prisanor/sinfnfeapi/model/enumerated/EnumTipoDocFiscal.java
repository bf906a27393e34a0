package br.com.prisanor.sinfnfeapi.model.enumerated;

/**
 * Tipo do documento fiscal processado. O nome das constantes é comparado com o
 * parâmetro da linha de comando, por isso toString() não é sobrescrito.
 */
public enum EnumTipoDocFiscal {

	entrada(0),
	saida(1);

	private final int codigo;

	EnumTipoDocFiscal(int codigo) {
		this.codigo = codigo;
	}

	public int toInt() {
		return codigo;
	}
}
