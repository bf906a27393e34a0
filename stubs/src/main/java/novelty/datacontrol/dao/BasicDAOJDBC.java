// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.datacontrol.dao;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import novelty.datacontrol.enumerator.DataTypeEnum;
import novelty.datacontrol.pojo.BasicPojo;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.exception.NoveltyException;
import novelty.param.Parameter;

/**
 * JDBC base DAO. Every connection comes from getConnection() (the project pools them), and every connection,
 * statement and result set opened here is closed here, except the ResultSet handed out by getResultSet.
 */
public abstract class BasicDAOJDBC {

	private static final Object SKIP = new Object();

	protected abstract BasicPojoMap getInstanceMainPojoMap();
	protected abstract String getMainTableName();
	public abstract List findCon(Object crit) throws Exception;
	public abstract SearchMap getSearchMap();
	protected abstract Connection getConnection() throws NoveltyException;

	public List findConMap(SearchSelectionMap filterMap) throws Exception { return null; }

	protected Connection getConnection(Integer checkOutTimeOut) throws NoveltyException {
		return getConnection();
	}

	protected boolean isChangeDateStyleOnExecuteSQL() { return false; }
	/** Firebird generator that gives the ID of inserted rows. */
	public String getMainIDSequenceName() { return null; }
	public Class<? extends JDBCTreatment> getJDBCTreatment() { return null; }

	// ---- plain SQL

	/** Runs a command on its own connection and commits it. */
	protected void executeSQL(String sql) throws Exception {
		showSQL(sql);
		try (Connection c = getConnection(); Statement st = c.createStatement()) {
			st.execute(sql);
			if (!c.getAutoCommit()) {
				c.commit();
			}
		}
	}

	/** Runs a query on the caller's connection; the statement closes with the result set (or the connection). */
	protected ResultSet getResultSet(String sql, Connection c) throws SQLException, NoveltyException {
		showSQL(sql);
		Statement st = c.createStatement();
		st.closeOnCompletion();
		return st.executeQuery(sql);
	}

	/** Connection for a transaction (autoCommit off); end it with commitAutoRollback. */
	protected Connection createConnection() throws Exception {
		Connection c = getConnection();
		c.setAutoCommit(false);
		return c;
	}

	/** Commits (rolling back and rethrowing on failure) and closes the connection. */
	protected void commitAutoRollback(Connection c) throws Exception {
		try {
			c.commit();
		} catch (SQLException e) {
			try {
				c.rollback();
			} catch (SQLException ignored) {
				// the commit failure is the one reported
			}
			throw e;
		} finally {
			c.close();
		}
	}

	// ---- reading

	protected List adjustObjectList(String sql) throws Exception {
		return adjustObjectList(sql, getInstanceMainPojoMap());
	}

	/** One new instance of the map's POJO class per row, with the mapped properties that have a column and a setter. */
	protected List adjustObjectList(String sql, DataMap map) throws Exception {
		if (map == null) {
			throw new NoveltyException("Consulta sem mapa de campos (" + getClass().getSimpleName() + ").");
		}
		showSQL(sql);
		List<Object> result = new ArrayList<>();
		try (Connection c = getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			Class<?> cls = map.pojoClass();
			Map<String, Integer> columns = columnIndexes(rs.getMetaData());
			List<Object[]> bindings = new ArrayList<>(); // {DataFieldMap, column index, setter}
			for (DataFieldMap f : map.fields()) {
				Integer idx = columns.get(f.getColumn().toUpperCase());
				Method setter = idx == null ? null : findAccessor(cls, f.getProperty(), 1, "set");
				if (setter != null) {
					bindings.add(new Object[] { f, idx, setter });
				}
			}
			java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (rs.next()) {
				Object pojo = ctor.newInstance();
				for (Object[] b : bindings) {
					Method setter = (Method) b[2];
					Object v = coerce(read(rs, (Integer) b[1], ((DataFieldMap) b[0]).getType()), setter.getParameterTypes()[0]);
					if (v != SKIP) {
						invoke(setter, pojo, v);
					}
				}
				result.add(pojo);
			}
		}
		return result;
	}

	/** The column of the first row converted per type, or null when there is no row. */
	protected Object adjustObjectUnique(String sql, String column, DataTypeEnum type) throws Exception {
		showSQL(sql);
		try (Connection c = getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			if (!rs.next()) {
				return null;
			}
			Integer idx = columnIndexes(rs.getMetaData()).get(column.toUpperCase());
			return read(rs, idx != null ? idx : rs.findColumn(column), type);
		}
	}

	/** select * from the main table where ID = id, read with the main map; null when not found. */
	public Object findByID(Long id) throws Exception {
		if (id == null) {
			return null;
		}
		List r = adjustObjectList("select * from " + getMainTableName() + " where ID = " + id, getInstanceMainPojoMap());
		return r.isEmpty() ? null : r.get(0);
	}

	// ---- writing (the overloads never call each other virtually: subclasses override them in both directions)

	public void persist(BasicPojo pojo) throws Exception {
		persistInTransaction(pojo);
	}

	/** The flag is the subclasses' business; here it is the same as persist(pojo). */
	public void persist(BasicPojo pojo, boolean flag) throws Exception {
		persistInTransaction(pojo);
	}

	/** INSERT (id null: new id from the main generator, set on the pojo) or UPDATE by ID, without committing. */
	public void persist(BasicPojo pojo, Connection c) throws Exception {
		write(pojo, c);
	}

	private void persistInTransaction(BasicPojo pojo) throws Exception {
		Connection c = createConnection();
		try {
			write(pojo, c);
		} catch (Exception e) {
			try (c) {
				c.rollback();
			} catch (SQLException ignored) {
				// the persistence failure is the one reported
			}
			throw e;
		}
		commitAutoRollback(c);
	}

	private void write(BasicPojo pojo, Connection c) throws Exception {
		String table = getMainTableName();
		BasicPojoMap map = getInstanceMainPojoMap();
		if (pojo == null || table == null || map == null) {
			throw new NoveltyException("Persistência sem objeto, tabela ou mapa (" + getClass().getSimpleName() + ").");
		}
		Map<String, Object[]> values = new LinkedHashMap<>(); // COLUMN -> {type, value}; the last mapping wins
		for (DataFieldMap f : map.fields()) {
			if (!f.isReadOnly() && !"ID".equalsIgnoreCase(f.getColumn())) {
				Method getter = findAccessor(pojo.getClass(), f.getProperty(), 0, "get", "is");
				if (getter != null) {
					values.put(f.getColumn().toUpperCase(), new Object[] { f.getType(), invoke(getter, pojo) });
				}
			}
		}
		List<String> cols = new ArrayList<>(values.keySet());
		StringBuilder sql = new StringBuilder();
		boolean insert = pojo.getId() == null;
		if (!insert && cols.isEmpty()) {
			return;
		}
		if (insert) {
			pojo.setId(nextId(c));
			sql.append("insert into ").append(table).append(" (ID");
			for (String col : cols) {
				sql.append(", ").append(col);
			}
			sql.append(") values (?").append(", ?".repeat(cols.size())).append(")");
		} else {
			sql.append("update ").append(table).append(" set ");
			for (int i = 0; i < cols.size(); i++) {
				sql.append(i > 0 ? ", " : "").append(cols.get(i)).append(" = ?");
			}
			sql.append(" where ID = ?");
		}
		showSQL(sql + " [ID " + pojo.getId() + "]");
		try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
			int i = 1;
			if (insert) {
				ps.setLong(i++, pojo.getId());
			}
			for (String col : cols) {
				Object[] tv = values.get(col);
				bind(ps, i++, (DataTypeEnum) tv[0], tv[1]);
			}
			if (!insert) {
				ps.setLong(i, pojo.getId());
			}
			ps.executeUpdate();
		}
	}

	private Long nextId(Connection c) throws Exception {
		String gen = getMainIDSequenceName();
		if (gen == null || gen.trim().isEmpty()) {
			throw new NoveltyException("Sem gerador de ID para a tabela " + getMainTableName() + ".");
		}
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select gen_id(" + gen + ", 1) from RDB$DATABASE")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static void bind(PreparedStatement ps, int i, DataTypeEnum type, Object v) throws Exception {
		if (v == null) {
			ps.setNull(i, Types.NULL);
			return;
		}
		switch (type) {
		case dcBoolean:
			ps.setString(i, v instanceof Boolean ? ((Boolean) v ? "T" : "F") : v.toString());
			break;
		case dcDate:
			Object d = coerce(v, Date.class);
			if (d instanceof Date) {
				ps.setTimestamp(i, new Timestamp(((Date) d).getTime()));
			} else {
				ps.setString(i, v.toString());
			}
			break;
		case dcString:
			ps.setString(i, (String) coerce(v, String.class));
			break;
		default:
			Object n = coerce(v, type == DataTypeEnum.dcInteger ? Integer.class : type == DataTypeEnum.dcLong ? Long.class : BigDecimal.class);
			ps.setObject(i, n == SKIP ? v : n);
		}
	}

	// ---- helpers

	/** Upper-case label -> index, then upper-case column name -> index where no label has it. */
	private static Map<String, Integer> columnIndexes(ResultSetMetaData md) throws SQLException {
		Map<String, Integer> r = new HashMap<>();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			r.putIfAbsent(md.getColumnLabel(i).trim().toUpperCase(), i);
		}
		for (int i = 1; i <= md.getColumnCount(); i++) {
			r.putIfAbsent(md.getColumnName(i).trim().toUpperCase(), i);
		}
		return r;
	}

	/** Public method prefix+property (any case) with the given parameter count, or null. */
	private static Method findAccessor(Class<?> cls, String property, int params, String... prefixes) {
		for (String prefix : prefixes) {
			for (Method m : cls.getMethods()) {
				if (m.getParameterCount() == params && m.getName().equalsIgnoreCase(prefix + property)
						&& (params > 0 || m.getReturnType() != void.class)) {
					m.trySetAccessible();
					return m;
				}
			}
		}
		return null;
	}

	private static Object invoke(Method m, Object target, Object... args) throws Exception {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** The column value as the Java type of the DataTypeEnum (null for SQL NULL; dcBoolean null is false). */
	private static Object read(ResultSet rs, int idx, DataTypeEnum type) throws SQLException {
		switch (type) {
		case dcString:
			String s = rs.getString(idx);
			return s == null ? null : s.replaceAll("\\s+$", "");
		case dcBoolean:
			String b = rs.getString(idx);
			return b != null && (b.trim().equalsIgnoreCase("T") || b.trim().equals("1") || b.trim().equalsIgnoreCase("true"));
		default:
			Object v = rs.getObject(idx);
			Object r = v == null ? null : coerce(v, type == DataTypeEnum.dcInteger ? Integer.class : type == DataTypeEnum.dcLong
					? Long.class : type == DataTypeEnum.dcBigDecimal ? BigDecimal.class : Date.class);
			return r == SKIP ? null : r;
		}
	}

	/** Converts the value to the target type; SKIP when it cannot (or when null meets a primitive). */
	private static Object coerce(Object v, Class<?> t) {
		if (v == null) {
			return t.isPrimitive() ? SKIP : null;
		}
		Class<?> w = t == int.class ? Integer.class : t == long.class ? Long.class : t == boolean.class ? Boolean.class
				: t == double.class ? Double.class : t;
		try {
			if (w == Date.class && v instanceof Date) {
				return new Date(((Date) v).getTime());
			}
			if (w.isInstance(v)) {
				return v;
			}
			String s = v.toString().trim();
			if (w == String.class) {
				return v instanceof Timestamp ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v)
						: v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(v) : v.toString();
			}
			if (w == Date.class) {
				return parseDate(s);
			}
			if (w == Boolean.class) {
				return s.equalsIgnoreCase("T") || s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("S");
			}
			BigDecimal n = new BigDecimal(s);
			if (w == Integer.class) {
				return n.intValue();
			} else if (w == Long.class) {
				return n.longValue();
			} else if (w == Double.class) {
				return n.doubleValue();
			} else if (w == BigDecimal.class) {
				return n;
			}
		} catch (NumberFormatException | ParseException e) {
			// unconvertible: leave the property alone
		}
		return SKIP;
	}

	private static Date parseDate(String s) throws ParseException {
		if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return new SimpleDateFormat(s.length() >= 19 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
		}
		return new SimpleDateFormat(s.length() >= 19 ? "dd/MM/yyyy HH:mm:ss" : "dd/MM/yyyy").parse(s);
	}

	private static void showSQL(String sql) {
		if (Parameter.isShowSQLConsole()) {
			String s = sql.replaceAll("\\s+", " ").trim();
			System.out.println("SQL: " + (s.length() > 300 ? s.substring(0, 300) + "..." : s));
		}
	}
}
