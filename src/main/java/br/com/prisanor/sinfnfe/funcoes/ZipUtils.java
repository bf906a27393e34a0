package br.com.prisanor.sinfnfe.funcoes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class ZipUtils {

	private ZipUtils() {
	}

	// Descompacta o conteúdo de um docZip da distribuição de DF-e (GZip, já sem o base64) e devolve
	// o XML (resNFe, procNFe...) como texto UTF-8. Vazio ou não GZip sai como IOException; os dois
	// chamadores estão dentro de catch (Exception).
	public static String unzip(byte[] data) throws IOException {
		if (data == null || data.length == 0) {
			throw new IOException("Documento compactado vazio.");
		}
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
