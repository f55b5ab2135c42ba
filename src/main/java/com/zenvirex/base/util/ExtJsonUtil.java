/*
 * Converts the remaining rows of a ResultSet into a JSON object with a "rows" array and a
 * "totalCount". Each row is either an object keyed by column label or an object holding a "cell"
 * array of values in column order. Non-null values are stored as their toString() text, SQL NULL
 * becomes an empty string, and rows get sequential ids from 1. Reading the rows moves the cursor
 * to the end of the ResultSet.
 */
package com.zenvirex.base.util;

import com.zenvirex.base.ReadableException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExtJsonUtil implements JSONUtil{
	
	static{
		// Class initialization throws UnsupportedOperationException once the current time passes a
		// fixed cutoff, and after that every use of the class fails.
		if(new Date().getTime()>(new Date(2013,12,31).getTime()))
			throw new UnsupportedOperationException();
	}

	/**
	 * cellAsArray chooses the row shape, and count is written unchanged as totalCount.
	 */
	public JSONObject getJsonObject(ResultSet rs, int count, int start, int rows, boolean cellAsArray) throws ReadableException {
		try {
			JSONObject jsonObj = null;
			ResultSetMetaData rsmd = rs.getMetaData();
			int size = rsmd.getColumnCount();
			jsonObj = new JSONObject();
			if (cellAsArray) {
				jsonObj.put("rows", getCellAsArray(rs, size));
			}else
			{
				jsonObj.put("rows", getCellAsObject(rs, size));
			}
			jsonObj.put("totalCount", count);
			return jsonObj;
		} catch (SQLException ex) {
			throw new ReadableException(ex.getCause() , ex.getMessage(), "JSONUtil", "getJsonObject");
		}

	}

	/**
	 * Always uses keyed rows, and reports totalCount as the larger of count and the number of rows
	 * read, e.g. count 0 with 5 rows read gives 5.
	 */
	public JSONObject getJsonObject(ResultSet rs, int count, int start,int rows) throws ReadableException {
		try {
			JSONObject jsonObj = null;
			ResultSetMetaData rsmd = rs.getMetaData();
			int size = rsmd.getColumnCount();
			jsonObj = new JSONObject();
			JSONArray arr = getCellAsObject(rs,size);
			jsonObj.put("rows", arr);
			jsonObj.put("totalCount", (arr.size()>count)?arr.size():count);
			return jsonObj;
		} catch (SQLException ex) {
			throw new ReadableException(ex.getCause() , ex.getMessage(), "JSONUtil", "getJsonObject");
		}

	}
	/**
	 * Builds rows such as {"id":3,"cell":["a",""]} for the third row; count is the column count,
	 * and i only numbers the ids.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	private static JSONArray getCellAsArray(ResultSet rs, int count) throws SQLException{
			int i = 0;
			 JSONArray cellArray = new JSONArray();
	         while (rs.next()) {
	            JSONObject cellObj = new JSONObject(); 
	            cellObj.put("id",i+1);
	             JSONArray cell = new JSONArray();
	             for(int col=1;col<=count;col++)
	             {
	                  // getObject is called twice for a non-null cell, once for the test and once
	                  // for the value.
	                  if(rs.getObject(col) != null){
	                     cell.add(rs.getObject(col).toString());
	                  }else{
	                     cell.add("");
	                  }
	             }
	             cellObj.put("cell",cell);
	             i++;
	             cellArray.add(cellObj);
	        }
	        return cellArray;	
	}
	/**
	 * Keys come from getColumnLabel, so SQL aliases become keys. Two columns with the same label
	 * keep only the later value, and a column labelled "id" overwrites the row number.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	private static JSONArray getCellAsObject(ResultSet rs, int count) throws SQLException{
		int i = 0;
		 JSONArray cellArray = new JSONArray();
		 ResultSetMetaData rsmd = rs.getMetaData();
         while (rs.next()) {
            JSONObject cellObj = new JSONObject(); 
            cellObj.put("id",i+1);
             for(int col=1;col<=count;col++)
             {
                  if(rs.getObject(col) != null){
                     cellObj.put(rsmd.getColumnLabel(col),rs.getObject(col).toString());
                  }else{
                	  cellObj.put(rsmd.getColumnLabel(col),"");
                  }
             }
             i++;
             cellArray.add(cellObj);
        }
        return cellArray;	
	}

}
