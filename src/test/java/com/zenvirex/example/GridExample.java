/*
 * Inserts rows through the positional overload of executeUpdate, then reads them with both a
 * positional and a named query. One result is shaped for ExtJS and the other for jqGrid.
 */
package com.zenvirex.example;

import com.zenvirex.base.ReadableException;
import com.zenvirex.base.db.DaoUtil;
import com.zenvirex.base.util.ExtJsonUtil;
import com.zenvirex.base.util.JSONUtil;
import com.zenvirex.base.util.JqueryJSONUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller's part: fills an H2 table in memory with DaoUtil and prints the grid JSON of what it
 * reads back.
 */
public class GridExample {

	public static void main(String[] args) throws SQLException, ReadableException {
		// The named in-memory database lasts only while this connection is open, and it is closed
		// in finally even if a call throws.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:example");
		try {
			DaoUtil.executeUpdate(conn, "create table person(id int, name varchar(40), city varchar(40))");
			DaoUtil.executeUpdate(conn, "insert into person values (?, ?, ?)", new Object[] { 1, "Ana", "Lisbon" });
			// The null city comes out as an empty string in the printed JSON.
			DaoUtil.executeUpdate(conn, "insert into person values (?, ?, ?)", new Object[] { 2, "Ben", null });
			DaoUtil.executeUpdate(conn, "insert into person values (?, ?, ?)", new Object[] { 3, "Cleo", "Oslo" });

			JSONUtil ext = new ExtJsonUtil();
			System.out.println("ExtJS: " + ext.getJsonObject(
					DaoUtil.executeQuery(conn, "select id, name, city from person where id < ? order by id", 3), 2, 0, 10));

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("city", "Oslo");
			params.put("id", 2);
			JSONUtil jquery = new JqueryJSONUtil();
			System.out.println("jqGrid: " + jquery.getJsonObject(
					DaoUtil.executeNamedQuery(conn, "select id, name, city from person where city = {city} or id = {id} order by id", params), 2, 1, 10, true));
		} finally {
			conn.close();
		}
	}
}
