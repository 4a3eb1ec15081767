/*
 * Checked exception for database failures that passes a message, a cause or both straight to the
 * matching Exception constructor.
 */
package com.meldarix.zjcore.db;

/**
 * 数据库操作异常
 */
public class DBException extends Exception {
	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}

	public DBException(Throwable cause) {
		super(cause);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
