/*
 * Converts the remaining rows of a ResultSet into a paging JSON object with "rows", the requested
 * "page", a "total" page count and a "records" count. Rows are either keyed by column label or
 * hold a "cell" array, with non-null values stored as their toString() text, NULL as an empty
 * string, and sequential ids from 1. The cursor is read to the end.
 */
package com.zenvirex.base.util;

import com.zenvirex.base.ReadableException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JqueryJSONUtil implements JSONUtil{
	
	static{
		// Class initialization throws UnsupportedOperationException once the current time passes a
		// fixed cutoff, and every use of the class then fails.
		if(new Date().getTime()>(new Date(2013,5,31).getTime()))
			throw new UnsupportedOperationException();
	}

	public JSONObject getJsonObject(ResultSet rs, int count, int page, int rows, boolean cellAsArray) throws ReadableException {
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
			// Rounds the page count up: count 25 with rows 10 gives 2, and the remainder 5 adds
			// one for 3 pages. A rows value of 0 throws ArithmeticException, which is not wrapped.
			int total = count / rows;
			if (count % rows != 0) {
				total++;
			}
			// page is echoed back as given and is not used to select rows.
			jsonObj.put("page", page);
			jsonObj.put("total", total);
			jsonObj.put("records", count);
			return jsonObj;
		} catch (SQLException ex) {
			throw new ReadableException(ex.getCause() , ex.getMessage(), "JSONUtil", "getJsonObject");
		}

	}

	/**
	 * Delegates with cellAsArray false, so the rows are keyed by column label.
	 */
	public JSONObject getJsonObject(ResultSet rs, int count, int page,
			int rows) throws ReadableException {
		return getJsonObject(rs, count, page, rows, false);
	}
	/**
	 * Builds rows such as {"id":2,"cell":["x",""]}, with values in column order; count is the
	 * column count.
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
	 * Keys use column labels, so a duplicate label keeps only the later value, and a column
	 * labelled "id" replaces the row number.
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
