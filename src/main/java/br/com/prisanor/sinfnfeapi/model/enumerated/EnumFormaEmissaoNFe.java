package br.com.prisanor.sinfnfeapi.model.enumerated;

/**
 * Forma de emissão da NF-e; o código é o tpEmis da SEFAZ (o 35º dígito da chave).
 */
public enum EnumFormaEmissaoNFe {

	normal(1, "Normal"),
	contingenciaFS(2, "Contingência FS-IA"),
	contingenciaSCAN(3, "Contingência SCAN"),
	contingenciaDPEC(4, "Contingência EPEC"),
	contingenciaFSDA(5, "Contingência FS-DA"),
	contingenciaSVCAN(6, "Contingência SVC-AN"),
	contingenciaSVCRS(7, "Contingência SVC-RS"),
	contingenciaOffline(9, "Contingência off-line (NFC-e)");

	private final int codigo;
	private final String descricao;

	EnumFormaEmissaoNFe(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int toInt() {
		return codigo;
	}

	/** @throws IllegalArgumentException se o código não for um tpEmis conhecido */
	public static EnumFormaEmissaoNFe fromInt(int codigo) {
		for (EnumFormaEmissaoNFe forma : values())
			if (forma.codigo == codigo)
				return forma;
		throw new IllegalArgumentException("Forma de emissão da NF-e inválida: " + codigo);
	}

	@Override
	public String toString() {
		return descricao;
	}
}
