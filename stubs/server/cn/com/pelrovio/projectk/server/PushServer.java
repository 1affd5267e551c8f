/*
 * Push: the socket.io 0.9 server that service/PushServiceRemote connects to, stood in by
 * netty-socketio on the port of the setting projectk.push (default 8801). A client is the member
 * whose login token its handshake's "token" header holds. Each member has two channels (event
 * names): message_<id> carries the member's new feed messages as {app_id, sub_id, message}, pm_<id>
 * the private letters sent to the member.
 * netty-socketio answers the handshake (and each polling reply) with "Connection: keep-alive" but
 * closes the connection after it. androidasync's client believes the header, keeps the socket and
 * sends its websocket upgrade on it, and so never hears back: its connect callback never comes.
 * The replies say "Connection: close" here, so the client opens a new socket for the upgrade.
 */
package cn.com.pelrovio.projectk.server;

import java.net.URI;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;

import cn.com.pelrovio.projectk.http.HttpAddress;

class PushServer {

	static final int PORT = Integer.getInteger("projectk.push", 8801);
	private final OfficeServer office;
	private final SocketIOServer io;

	PushServer(OfficeServer office) {
		this.office = office;
		Configuration config = new Configuration();
		config.setHostname(URI.create(HttpAddress.GL_ADDRESS).getHost());
		config.setPort(PORT);
		config.getSocketConfig().setReuseAddress(true);
		config.setAuthorizationListener(data -> office.memberOf(data.getSingleHeader("token")) != null);
		io = new SocketIOServer(config);
		io.setPipelineFactory(new SocketIOChannelInitializer() {
			@Override
			protected void initChannel(Channel ch) throws Exception {
				super.initChannel(ch);
				ch.pipeline().addAfter(HTTP_ENCODER, "close", new ChannelOutboundHandlerAdapter() {
					@Override
					public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
						if (msg instanceof HttpResponse && HttpResponseStatus.OK.equals(((HttpResponse) msg).getStatus())) {
							HttpHeaders.setKeepAlive((HttpResponse) msg, false);
						}
						super.write(ctx, msg, promise);
					}
				});
			}
		});
	}

	void start() {
		io.start();
	}

	void stop() {
		io.stop();
	}

	/** What MESSAGE_CONFIG answers a member: this server and the member's own channels. */
	static JsonObject config(JsonObject me) {
		String id = OfficeServer.str(me, "member_id");
		JsonObject config = new JsonObject();
		config.addProperty("host", "http://" + URI.create(HttpAddress.GL_ADDRESS).getHost());
		config.addProperty("port", String.valueOf(PORT));
		config.addProperty("message_id", id);
		config.addProperty("message_channel", "message_" + id);
		config.addProperty("pm_id", id);
		config.addProperty("pm_channel", "pm_" + id);
		return config;
	}

	/** Sends a feed message (a row of the messages table) to its member, as PushServiceRemote parses it. */
	void message(JsonObject row) {
		JsonObject push = new JsonObject();
		push.add("app_id", row.get("app_id"));
		push.add("sub_id", row.get("type_id"));
		push.add("message", row.get("content"));
		send(OfficeServer.str(row, "member_id"), "message_", push);
	}

	/** Sends an event on a channel (message_ or pm_) of every connection of the member. */
	void send(String memberId, String channel, JsonObject data) {
		for (SocketIOClient client : io.getAllClients()) {
			if (memberId.equals(office.memberOf(client.getHandshakeData().getSingleHeader("token")))) {
				client.sendEvent(channel + memberId, data.toString());
			}
		}
	}
}
