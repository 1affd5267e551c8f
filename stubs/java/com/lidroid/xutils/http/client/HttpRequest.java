// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (no registry serves xUtils): the request methods HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET and POST exist here, while xUtils 2's HttpMethod also lists PUT, DELETE, HEAD,
	 * OPTIONS and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
