/*
 * Exercises DaoUtil against an in-memory H2 table t that holds three rows, with ids 1 to 3 and
 * names a to c. Every query test reads the returned ResultSet through names(). Named queries are
 * fed values from a Map and from a class's getters. Failures must arrive as ReadableException with
 * a fixed message prefix that names the method and the SQL.
 */
package com.zenvirex.base.db;

import static org.junit.Assert.*;

import com.zenvirex.base.ReadableException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaoUtilTest {

	/**
	 * Its getters return fixed values, so {id} matches row 2 and {name} matches row 1. It has no
	 * getCode, which the failure test relies on.
	 */
	public static class Filter {
		public int getId() {
			return 2;
		}
		public String getName() {
			return "a";
		}
	}

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		// The unnamed mem URL gives each connection its own database, so closing it in tearDown
		// drops t and every test starts from the same three rows.
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		DaoUtil.executeUpdate(conn, "create table t(id int, name varchar(20))");
		DaoUtil.executeUpdate(conn, "insert into t values (1, 'a'), (2, 'b'), (3, 'c')");
	}

	@After
	public void tearDown() throws SQLException {
		conn.close();
	}

	/**
	 * Collects column 1 of every remaining row in order, which leaves the result set exhausted.
	 */
	private static List<String> names(ResultSet rs) throws SQLException {
		List<String> names = new ArrayList<String>();
		while (rs.next()) {
			names.add(rs.getString(1));
		}
		return names;
	}

	@Test
	public void executeQueryBindsPositionalParameters() throws Exception {
		// The array values bind to the ? marks in order, so ids 1 and 3 give a and c, and a query
		// with no parameters returns all three rows.
		assertEquals(Arrays.asList("a", "c"), names(DaoUtil.executeQuery(conn, "select name from t where id = ? or id = ? order by id", new Object[] { 1, 3 })));
		assertEquals(Arrays.asList("b"), names(DaoUtil.executeQuery(conn, "select name from t where id = ?", (Object) 2)));
		assertEquals(3, names(DaoUtil.executeQuery(conn, "select name from t")).size());
	}

	@Test
	public void executeNamedQueryBindsMapValuesByName() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// A dotted key is matched as written and {id} is used twice with the same value 2, while
		// {missing} has no entry and adds no row, giving a and b.
		params.put("a.b", 1);
		params.put("id", 2);
		assertEquals(Arrays.asList("a", "b"), names(DaoUtil.executeNamedQuery(conn,
				"select name from t where id = {a.b} or id between {id} and {id} or name = {missing} order by id", params)));
	}

	@Test
	public void executeNamedQueryBindsGettersOfClass() throws Exception {
		assertEquals(Arrays.asList("a", "b"), names(DaoUtil.executeNamedQuery(conn, "select name from t where id = {id} or name = {name} order by id", Filter.class)));
	}

	@Test
	public void executeUpdateReturnsRowCount() throws Exception {
		// Ids 1 and 2 are below 3, so two rows change.
		assertEquals(2, DaoUtil.executeUpdate(conn, "update t set name = ? where id < ?", new Object[] { "z", 3 }));
		assertEquals(1, DaoUtil.executeUpdate(conn, "delete from t where id = ?", (Object) 3));
		List<Statement> prepared = new ArrayList<Statement>();
		// Passes every call through to the real connection and records each Statement it returns,
		// so the test can check later that executeUpdate closed what it prepared.
		Connection recording = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> {
			Object result = method.invoke(conn, args);
			if (result instanceof Statement) {
				prepared.add((Statement) result);
			}
			return result;
		});
		assertEquals(1, DaoUtil.executeUpdate(recording, "delete from t where id = ?", (Object) 2));
		assertTrue(prepared.get(0).isClosed());
	}

	@Test
	public void failuresNameClassMethodAndSql() {
		ReadableException e = assertThrows(ReadableException.class, () -> DaoUtil.executeQuery(conn, "select nope from t"));
		// The two methods format their messages differently ("sql:" bare against "SQL:" quoted),
		// and these prefixes are pinned exactly.
		assertTrue(e.getMessage().startsWith("DaoUtil.executeQuery:sql:select nope from t, Message:"));
		assertTrue(e.getCause() instanceof SQLException);
		e = assertThrows(ReadableException.class, () -> DaoUtil.executeUpdate(conn, "update nope set id = 1"));
		assertTrue(e.getMessage().startsWith("DaoUtil.executeUpdate:SQL: 'update nope set id = 1'"));
		assertTrue(e.getCause() instanceof SQLException);
		// {code} needs a getCode getter, and the message names both the getter and the class.
		e = assertThrows(ReadableException.class, () -> DaoUtil.executeNamedQuery(conn, "select name from t where id = {code}", Filter.class));
		assertEquals("DaoUtil.executeNamedQuery:getCode method is not found in class " + Filter.class.getName(), e.getMessage());
	}
}
