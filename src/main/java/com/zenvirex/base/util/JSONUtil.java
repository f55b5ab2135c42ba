package com.zenvirex.base.util;

import com.zenvirex.base.ReadableException;

import java.sql.ResultSet;

import org.json.simple.JSONObject;

/**
 * Turns a ResultSet into a JSONObject for a grid client. Implementations differ in the paging keys
 * they add around the rows.
 */
public interface JSONUtil {
	/**
	 * Returns a JSONObject which represent the result data in JSON Object
	 * notation. The {@link java.sql.ResultSet ResultSet} is iterated through
	 * and coverted into JSON Object. row represent the data in ResultSet.
	 * 
	 * @param rs
	 *            java.sql.ResultSet
	 * @return org.json.simple.JSONObject
	 * @throws ReadableException
	 */
	public abstract JSONObject getJsonObject(ResultSet rs, int count, int start, int rows, boolean cellAsArray) throws ReadableException;

	/**
	 * Returns a JSONObject which represent the result data in JSON Object
	 * notation. The {@link java.sql.ResultSet ResultSet} is iterated through
	 * and coverted into JSON Object. row represent the data in ResultSet.
	 * 
	 * @param rs
	 *            java.sql.ResultSet
	 * @return org.json.simple.JSONObject
	 * @throws ReadableException
	 */
	public abstract JSONObject getJsonObject(ResultSet rs, int count, int start, int rows) throws ReadableException;

}
