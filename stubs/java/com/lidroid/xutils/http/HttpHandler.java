// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler: one running request of HttpUtils, with its state; it can be cancelled.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	public void setState(State state) {
		this.state = state;
	}

	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
	}
}
