/*
 * Compares the ExtJS and jqGrid output of JSONUtil over H2 table g, with rows (7, 'a') and (8,
 * null). The boolean argument picks string cell arrays instead of objects keyed by column label.
 * Values come out as strings, null as "", and row ids count from 1.
 */
package com.zenvirex.base.util;

import static org.junit.Assert.*;

import com.zenvirex.base.ReadableException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JSONUtilTest {

	private Connection conn;

	@Before
	public void setUp() throws SQLException {
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		conn.createStatement().execute("create table g(code int, name varchar(20))");
		conn.createStatement().execute("insert into g values (7, 'a'), (8, null)");
	}

	@After
	public void tearDown() throws SQLException {
		conn.close();
	}

	/**
	 * Returns a new result set each time, because getJsonObject reads one to the end.
	 */
	private ResultSet rows() throws SQLException {
		return conn.createStatement().executeQuery("select code, name from g order by code");
	}

	private static JSONObject row(JSONObject json, int index) {
		return (JSONObject) ((JSONArray) json.get("rows")).get(index);
	}

	@Test
	public void extJsonGivesRowsAndTotalCount() throws Exception {
		JSONUtil ext = new ExtJsonUtil();
		JSONObject json = ext.getJsonObject(rows(), 9, 0, 10, true);
		// The total passed in, 9, is reported as given rather than the two rows read.
		assertEquals(9, json.get("totalCount"));
		assertEquals(2, ((JSONArray) json.get("rows")).size());
		assertEquals(2, row(json, 1).get("id"));
		assertEquals(Arrays.asList("8", ""), row(json, 1).get("cell"));

		json = ext.getJsonObject(rows(), 9, 0, 10, false);
		assertEquals(1, row(json, 0).get("id"));
		// H2 reports column labels in upper case, so the keys are CODE and NAME.
		assertEquals("7", row(json, 0).get("CODE"));
		assertEquals("", row(json, 1).get("NAME"));

		// A total of 0 falls back to the count of rows read, which is 2.
		assertEquals(2, ext.getJsonObject(rows(), 0, 0, 10).get("totalCount"));
		assertEquals(9, ext.getJsonObject(rows(), 9, 0, 10).get("totalCount"));
	}

	@Test
	public void jqueryJsonGivesPageTotalAndRecords() throws Exception {
		JSONUtil jquery = new JqueryJSONUtil();
		JSONObject json = jquery.getJsonObject(rows(), 25, 2, 10, true);
		assertEquals(2, json.get("page"));
		// 25 records at 10 per page round up to 3 pages, while 20 at 10 gives exactly 2.
		assertEquals(3, json.get("total"));
		assertEquals(25, json.get("records"));
		assertEquals(Arrays.asList("8", ""), row(json, 1).get("cell"));

		json = jquery.getJsonObject(rows(), 20, 1, 10);
		assertEquals(2, json.get("total"));
		assertEquals("a", row(json, 0).get("NAME"));
	}

	@Test
	public void closedResultSetGivesReadableException() throws Exception {
		ResultSet rs = rows();
		// Closing the set first makes reading fail, and that failure comes back as a
		// ReadableException.
		rs.close();
		ReadableException e = assertThrows(ReadableException.class, () -> new ExtJsonUtil().getJsonObject(rs, 0, 0, 10));
		assertTrue(e.getMessage().startsWith("JSONUtil.getJsonObject:"));
	}
}
