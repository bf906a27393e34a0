package br.com.prisanor.sinfnfeapi.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Funções de arquivo (somente estáticas). */
public final class FuncoesIO {

	private FuncoesIO() {
	}

	/** Conteúdo do arquivo, lido como UTF-8. */
	public static String readFileAsString(String caminho) throws IOException {
		return new String(Files.readAllBytes(Path.of(caminho)), StandardCharsets.UTF_8);
	}
}
