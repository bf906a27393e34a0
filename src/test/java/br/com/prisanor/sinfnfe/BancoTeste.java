package br.com.prisanor.sinfnfe;

import br.com.prisanor.sinfnfe.dao.base.BasicDAOJDBC;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Banco de testes criado por db/criar-banco.sh com db/exemplo.sql (ver README). */
public final class BancoTeste {

	public static final String CONEXAO = System.getProperty("sinfnfe.banco", "localhost:/var/tmp/sinfnfe/teste.fdb");
	public static final String USUARIO = "SYSDBA";
	public static final String SENHA = "masterkey";

	private BancoTeste() {
	}

	public static void conectarDAOs() {
		BasicDAOJDBC.setUser(USUARIO);
		BasicDAOJDBC.setPassword(SENHA);
		BasicDAOJDBC.setConnectionStr(CONEXAO);
	}

	private static Connection conectar() throws SQLException {
		return DriverManager.getConnection("jdbc:firebirdsql:" + CONEXAO + "?lc_ctype=UTF8", USUARIO, SENHA);
	}

	public static void executar(String sql) throws SQLException {
		try (Connection c = conectar(); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	public static long contar(String sql) throws SQLException {
		try (Connection c = conectar(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}
}
