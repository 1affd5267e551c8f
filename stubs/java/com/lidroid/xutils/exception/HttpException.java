// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (no registry serves xUtils): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(int statusCode, String reasonPhrase) {
		super("HTTP " + statusCode + (reasonPhrase == null ? "" : " " + reasonPhrase));
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
