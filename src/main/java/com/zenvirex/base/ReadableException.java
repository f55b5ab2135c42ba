/*
 * Wraps a lower-level failure in a checked exception that records the reporting class and method
 * names, and can carry a numeric error code. The names are joined onto the message each time it is
 * read.
 */
package com.zenvirex.base;

public class ReadableException extends Exception {
	String cname;
	String mname;
	/**
	 * These codes are meant for errorCode, but only the five-argument constructor sets it; the
	 * other constructors leave it at 0.
	 */
	public static final int SQL_EXCEPTION = 1;
	public static final int INVALID_SESSION = 2;
	public static final int IO_EXCEPTION = 3;
	public static final int NO_DATA_FOUND = 4;
	public static final int DUPLICATE_ID = 5;
	
	public int errorCode;
	
	public ReadableException(Throwable exception, String message, String className, String mname){
		super(message,exception);
		cname = className;
		this.mname= mname;
	}
	public ReadableException(Throwable exception, String message, Class clas, String mname){
		super(message,exception);
		cname = clas.getName();
		this.mname= mname;
	}
	public ReadableException(Throwable exception, String message, int code, String className, String mname){
		super(message, exception);
		this.cname=className;
		this.mname= mname;
		this.errorCode = code;
	}

	/**
	 * Prefixes the message with class and method, e.g. cname "DaoUtil", mname "executeQuery" and
	 * message "x" give "DaoUtil.executeQuery:x".
	 */
	@Override
	public String getMessage(){
		return cname + "." + mname+ ":" + super.getMessage();
	}
}
