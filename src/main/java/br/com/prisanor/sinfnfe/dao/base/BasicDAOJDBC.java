/*
 * Hands out Firebird JDBC connections from one c3p0 pool held in a static field, so every subclass
 * shares it. Callers store the connection string, user and password through the static setters
 * before taking any connection. The first getConnection or getConnectionEx call builds the pool
 * from the values stored at that moment, and later setter calls or other timeouts leave it
 * unchanged. getNextID reads the next key from a database procedure over a pooled connection and
 * closes it afterwards.
 */
package br.com.prisanor.sinfnfe.dao.base;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import novelty.exception.NoveltyException;
import novelty.param.Parameter;

public abstract class BasicDAOJDBC extends novelty.datacontrol.dao.BasicDAOJDBC {
		
	private static String connectionStr; 
	private static String password; 
	private static String user; 
	
	private static ComboPooledDataSource cpds;

	/**
	 * Synchronized so that concurrent first calls build a single pool; only the timeout passed by
	 * the building call is ever applied.
	 */
	private static synchronized ComboPooledDataSource getCpds(Integer checkOutTimeOut) throws PropertyVetoException {
		if (cpds != null) {
			return cpds;
		}
		
		cpds = new ComboPooledDataSource();

		cpds.setDriverClass("org.firebirdsql.jdbc.FBDriver");
		cpds.setJdbcUrl("jdbc:firebirdsql:" + getConnectionStr());
		cpds.setUser(getUser());
		cpds.setPassword(getPassword());		
		
		// c3p0 reads this value in milliseconds; null leaves the pool's own default wait in place.
		if (checkOutTimeOut != null) {
			cpds.setCheckoutTimeout(checkOutTimeOut);
		}

		/* Tempo (em segundos) que uma conexão ociosa permanece no pool antes de ser descartada */		
		cpds.setMaxIdleTime(120);

		cpds.setMinPoolSize(2);

		cpds.setMaxPoolSize(4);

		return cpds;
	} 
	
	@Override
	protected Connection getConnection(Integer checkOutTimeOut) throws NoveltyException {
		Parameter.setShowSQLConsole(true);
		try {
			return getCpds(checkOutTimeOut).getConnection();
		} catch (Exception e) {
			throw new NoveltyException(e.getMessage());			
		}
	}
	
	protected Connection getConnectionEx() throws NoveltyException {
		// Waits up to 5000 ms (5 seconds) for a free connection, but only if this call is the one
		// that builds the pool.
		return getConnection(5000);
	}

	@Override
	protected Connection getConnection() throws NoveltyException {
		return getConnection(null);
	}

	@Override
	protected boolean isChangeDateStyleOnExecuteSQL() {
		return false;
	}
	
	@Override
	public String getMainIDSequenceName() {
		return "sequence_ids"; 
	}
	
	@Override
	public Class<? extends novelty.datacontrol.dao.JDBCTreatment> getJDBCTreatment() {
		return JDBCTreatment.class;
	}
	
	public Long getNextID(String sequenceName) throws SQLException, NoveltyException {
		Connection c = getConnection();
		try {
			// The name is wrapped in single quotes inside the SQL text, so callers pass it without
			// quotes.
			ResultSet rs = getResultSet("select RPROXNRO from GEN_PROXID ('" + sequenceName + "')", c);
			if (rs == null) {
				return null;			
			} else {
				rs.next();
				// getLong reads SQL NULL as 0, so an empty counter yields 1 and a stored 7 yields
				// 8.
				Long r = rs.getLong("RPROXNRO");
				if (r == null) {
					return new Long(1);
				}
				return new Long(r + 1);
			}
		} finally {
			c.close();
		}
	}
	
	public static String getConnectionStr() {
		// Appends the Firebird charset option to whatever string was set; with none set the result
		// is null?lc_ctype=UTF8.
		return connectionStr + "?lc_ctype=UTF8";
	}

	public static void setConnectionStr(String connectionStr) {
		BasicDAOJDBC.connectionStr = connectionStr;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		BasicDAOJDBC.password = password;
	}

	public static String getUser() {
		return user;
	}

	public static void setUser(String user) {
		BasicDAOJDBC.user = user;
	}
}
