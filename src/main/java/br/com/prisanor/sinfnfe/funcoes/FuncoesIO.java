package br.com.prisanor.sinfnfe.funcoes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FuncoesIO {

	private FuncoesIO() {
	}

	// Grava o texto em UTF-8, criando as pastas que faltarem. Toda falha de gravação sai como
	// FileNotFoundException, a única exceção que os chamadores tratam.
	public static void saveStringAsFile(String content, String path) throws FileNotFoundException {
		File arquivo = new File(path);
		File pasta = arquivo.getAbsoluteFile().getParentFile();
		if (pasta != null && !pasta.exists()) {
			pasta.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(arquivo)) {
			if (content != null) {
				out.write(content.getBytes(StandardCharsets.UTF_8));
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			FileNotFoundException erro = new FileNotFoundException("Falha gravando " + path + ": " + e.getMessage());
			erro.initCause(e);
			throw erro;
		}
	}

	// Lê o arquivo inteiro como texto UTF-8.
	public static String readFileAsString(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	// Apaga o arquivo, se existir; nunca lança exceção (é chamado num finally).
	public static boolean apagarArquivo(String path) {
		if (path == null) {
			return false;
		}
		try {
			return new File(path).delete();
		} catch (SecurityException e) {
			return false;
		}
	}

	// Copia um recurso do classpath (ex.: "email/nfeMensagemEmail.html") para o arquivo indicado.
	public static void readFileFromPackageAndSaveToFile(String resource, String destPath) throws IOException {
		String nome = resource.startsWith("/") ? resource.substring(1) : resource;
		InputStream in = FuncoesIO.class.getClassLoader().getResourceAsStream(nome);
		if (in == null) {
			throw new FileNotFoundException("Recurso não encontrado no classpath: " + nome);
		}
		try {
			File arquivo = new File(destPath);
			File pasta = arquivo.getAbsoluteFile().getParentFile();
			if (pasta != null && !pasta.exists()) {
				pasta.mkdirs();
			}
			Files.copy(in, arquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}
