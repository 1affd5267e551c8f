// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (no registry serves xUtils): a failed DbUtils call.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
