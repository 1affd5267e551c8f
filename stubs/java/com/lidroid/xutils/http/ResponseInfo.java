// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: the reply HttpUtils hands to onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;
	public final boolean resultFormCache;
	public final int statusCode;
	public final String reasonPhrase;

	public ResponseInfo(T result, boolean resultFormCache, int statusCode, String reasonPhrase) {
		this.result = result;
		this.resultFormCache = resultFormCache;
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}
}
