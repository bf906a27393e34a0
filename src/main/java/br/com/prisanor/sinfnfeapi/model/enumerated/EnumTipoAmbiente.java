package br.com.prisanor.sinfnfeapi.model.enumerated;

/** Ambiente da SEFAZ; o código é o tpAmb. */
public enum EnumTipoAmbiente {

	producao(1),
	homologacao(2);

	private final int codigo;

	EnumTipoAmbiente(int codigo) {
		this.codigo = codigo;
	}

	public int toInt() {
		return codigo;
	}

	/** @throws IllegalArgumentException se o código não for 1 ou 2 */
	public static EnumTipoAmbiente fromInt(int codigo) {
		for (EnumTipoAmbiente ambiente : values())
			if (ambiente.codigo == codigo)
				return ambiente;
		throw new IllegalArgumentException("Tipo de ambiente inválido: " + codigo);
	}
}
