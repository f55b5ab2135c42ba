/*
 * Runs JDBC statements through PreparedStatement, binding parameters in one of three ways: by
 * array position, by name from a map, or by name through getters on a new instance of a class.
 * Named queries have each {name} placeholder rewritten to ? in order of appearance, and the
 * collected names then drive the binding. The query methods return an open ResultSet and leave its
 * statement open, closing the statement only when they fail; the update methods close theirs in
 * every outcome. SQLExceptions and the reflection failures caught here are rethrown as
 * ReadableException, tagged with DaoUtil and the method name.
 */
package com.zenvirex.base.db;

import com.zenvirex.base.ReadableException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DaoUtil {

	public DaoUtil() {
	}

	/**
	 * Binds params[k] to placeholder k+1, so the array order must match the order of the ? marks;
	 * a null array binds nothing.
	 */
	public static ResultSet executeQuery(Connection conn, String query, Object[] params) throws ReadableException {
		PreparedStatement stmt = null;
		ResultSet results = null;
		try {
			stmt = conn.prepareStatement(query);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					stmt.setObject(i + 1, params[i]);
				}
			}
			results = stmt.executeQuery();

		} catch (SQLException e) {
			// The failing SQL text goes into the message, so the report shows which statement
			// broke.
			String sql = "sql:"+query+", Message:"+e.getMessage();
			throw new ReadableException(e, sql, "DaoUtil", "executeQuery");
		} finally {
			// On success the open ResultSet needs its statement, so it is closed only on failure.
			if (results == null) {
				close(stmt);
			}
		}
		return results;
	}
	
	/**
	 * Each {name} occurrence becomes one ?, so a name used twice is bound twice; a name absent
	 * from the map passes null to setObject.
	 */
	public static ResultSet executeNamedQuery(Connection conn, String query, Map<String, Object> params) throws ReadableException {

		PreparedStatement stmt = null;
		ResultSet results = null;

		// Names start with a letter and continue with letters, digits or underscores, optionally
		// joined by dots, e.g. {user.id}; a brace pair such as {1x} does not match and stays in
		// the SQL.
		Pattern reg = Pattern.compile("\\{([a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)*)\\}");
		Matcher match = reg.matcher(query);
		StringBuffer sb = new StringBuffer();
		int i = 0;
		List<String> p = new ArrayList<String>();

		while (match.find()) {
			String s = match.group();
			match.appendReplacement(sb, "?");
			// Strips the braces, so "{user.id}" yields the map key "user.id".
			p.add(s.substring(s.indexOf("{") + 1,s.indexOf("}")));
			i++;
		}
		match.appendTail(sb);

		try {
			stmt = conn.prepareStatement(sb.toString());
			// With a null map or no placeholders, nothing is bound before execution.
			if (p.size() > 0 && params != null) {
				for (i = 0; i < p.size(); i++) {
					stmt.setObject(i + 1, params.get(p.get(i)));
				}
			}
			results = stmt.executeQuery();

		} catch (SQLException e) {
			String sql = "sql:"+sb.toString()+", Message:"+e.getMessage();
			throw new ReadableException(e, sql, "DaoUtil", "executeNamedQuery");
		} finally {
			if (results == null) {
				close(stmt);
			}
		}
		return results;
	}
	
	/**
	 * Binds each {field} from the getter named by getGetter, looked up with getDeclaredMethod, so
	 * only getters declared directly in cls are found and inherited ones fail. The getter is
	 * called on a fresh no-argument instance, so the bound values are whatever a new object
	 * returns.
	 */
	public static ResultSet executeNamedQuery(Connection conn, String query, Class cls) throws ReadableException {

		PreparedStatement stmt = null;
		ResultSet results = null;

		Pattern reg = Pattern.compile("\\{([a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)*)\\}");
		Matcher match = reg.matcher(query);
		StringBuffer sb = new StringBuffer();
		// Positions start at 1 to match JDBC parameter indexes, and they key the getter map.
		int i = 1;
		Map<Integer, Method> p = new HashMap<Integer, Method>();

		while (match.find()) {
			String s = match.group();
			match.appendReplacement(sb, "?");
			String field = s.substring(s.indexOf("{") + 1,s.indexOf("}"));
			Method m;
			try {
				// A missing getter stops the query before any SQL is prepared.
				m = cls.getDeclaredMethod(getGetter(field));
			} catch (NoSuchMethodException ex) {
				Logger.getLogger(DaoUtil.class.getName()).log(Level.SEVERE, null, ex);
				throw new ReadableException(ex, getGetter(field) + " method is not found in class " + cls.getName(), "DaoUtil", "executeNamedQuery");
			} catch (SecurityException ex) {
				Logger.getLogger(DaoUtil.class.getName()).log(Level.SEVERE, null, ex);
				throw new ReadableException(ex, "Problem while getting " + getGetter(field) + " method in class " + cls.getName(), "DaoUtil", "executeNamedQuery");
			}
			p.put(i, m);
			i++;
		}
		match.appendTail(sb);

		try {
			stmt = conn.prepareStatement(sb.toString());
			Object params;
			try {
				// Requires an accessible no-argument constructor; otherwise the failure becomes a
				// ReadableException.
				params = cls.newInstance();
			} catch (InstantiationException ex) {
				Logger.getLogger(DaoUtil.class.getName()).log(Level.SEVERE, null, ex);
				throw new ReadableException(ex," problem creating instance", "DaoUtil", "executeNamedQuery");
			} catch (IllegalAccessException ex) {
				Logger.getLogger(DaoUtil.class.getName()).log(Level.SEVERE, null, ex);
				throw new ReadableException(ex," problem creating instance", "DaoUtil", "executeNamedQuery");
			}

			if (p.size() > 0 && params != null) {
				// getters are keyed by their 1-based placeholder position
				for (i = 1; i <= p.size(); i++) {
					// A getter that throws is logged, and the query fails naming it.
					try {
						stmt.setObject(i, p.get(i).invoke(params));
					} catch (IllegalAccessException ex) {
						Logger.getLogger(DaoUtil.class.getName()).log(Level.SEVERE, null, ex);
						throw new ReadableException(ex, "Problem while calling " + p.get(i).getName() + " method in class " + cls.getName(), "DaoUtil", "executeNamedQuery");
					} catch (IllegalArgumentException ex) {
						Logger.getLogger(DaoUtil.class.getName()).log(Level.SEVERE, null, ex);
						throw new ReadableException(ex, "Problem while calling " + p.get(i).getName() + " method in class " + cls.getName(), "DaoUtil", "executeNamedQuery");
					} catch (InvocationTargetException ex) {
						Logger.getLogger(DaoUtil.class.getName()).log(Level.SEVERE, null, ex);
						throw new ReadableException(ex, "Problem while calling " + p.get(i).getName() + " method in class " + cls.getName(), "DaoUtil", "executeNamedQuery");
					}
				}
			}
			results = stmt.executeQuery();

		} catch (SQLException e) {
			String sql = "sql:"+sb.toString()+", Message:"+e.getMessage();
			throw new ReadableException(e, sql, "DaoUtil", "executeNamedQuery");
		} finally {
			if (results == null) {
				close(stmt);
			}
		}
		return results;
	}

	/**
	 * Upper-cases only the first character: "userId" gives "getUserId", while "user.id" gives
	 * "getUser.id", which no method can match. The placeholder pattern guarantees at least one
	 * character, so charAt(0) is in range.
	 */
	private static String getGetter(String field){
		return "get"+Character.toUpperCase(field.charAt(0))+field.substring(1);
	}

	/**
	 * Wraps the value in a one-element array, so even a null param is bound to placeholder 1.
	 */
	public static ResultSet executeQuery(Connection conn, String query, Object param) throws ReadableException {
		Object[] params = { param };
		return executeQuery(conn, query, params);
	}

	public static ResultSet executeQuery(Connection conn, String query) throws ReadableException {
		// Passes a null array, so no parameters are bound.
		return executeQuery(conn, query, (Object[]) null);
	}

	/**
	 * Returns the driver's affected-row count.
	 */
	public static int executeUpdate(Connection conn, String sql, Object[] params) throws ReadableException {
		PreparedStatement stmt = null;
		int numRows = 0;
		try {
			stmt = conn.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					stmt.setObject(i + 1, params[i]);
				}
			}
			numRows = stmt.executeUpdate();
		} catch (SQLException e) {
			// The quoted SQL is followed directly by the driver message, with no separator between
			// them.
			String message = "SQL: '" + sql + "'" + e.getMessage();
			throw new ReadableException(e, message, "DaoUtil", "executeUpdate");
		} finally {
			close(stmt);
		}
		return numRows;
	}

	/**
	 * Accepts null so that the finally blocks can call it even when prepareStatement itself
	 * failed.
	 */
	private static void close(PreparedStatement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				// The statement's own work is done or has already failed; a failed close changes neither.
			}
		}
	}

	/**
	 * A null param is still bound, as a single null at placeholder 1.
	 */
	public static int executeUpdate(Connection conn, String sql, Object param) throws ReadableException {
		Object[] params = { param };
		return executeUpdate(conn, sql, params);
	}

	public static int executeUpdate(Connection conn, String sql) throws ReadableException {
		return executeUpdate(conn, sql, (Object[]) null);
	}

}
