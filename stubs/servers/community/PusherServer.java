package stubs.community;

import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the Pusher websocket host that pusher-java-client 1.8.2 connects to
 * (ws://host:port/app/KEY): connection_established with a socket id, channel subscribe and
 * unsubscribe, ping/pong, and events that the community stand-in triggers on a channel. It runs on
 * the websocket server classes that ship with the client library.
 * Because the app has one setting for every outside address, front() opens one port for both:
 * a websocket upgrade is piped here, any other request to the given HttpServer.
 * State is guarded by the channels map, not by this object: WebSocketServer.stop() holds this
 * object's lock while it waits for the connections to close.
 */
public class PusherServer extends WebSocketServer {
	private final Map<WebSocket, Set<String>> channels = new HashMap<WebSocket, Set<String>>();
	private int sockets;
	private ServerSocket front;

	public PusherServer() {
		super(new InetSocketAddress("127.0.0.1", 0));
	}

	/** Starts this server and a front port for it and the HttpServer; returns the front's base address. */
	public String front(final HttpServer http, int port) throws IOException, InterruptedException {
		start();
		while (getPort() == 0) {
			Thread.sleep(10);
		}
		front = new ServerSocket();
		front.bind(new InetSocketAddress("127.0.0.1", port));
		Thread accept = new Thread("pusher-front") {
			public void run() {
				while (!front.isClosed()) {
					try {
						final Socket client = front.accept();
						new Thread("pusher-front-connection") {
							public void run() {
								pipe(client, http.getAddress().getPort());
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return "http://127.0.0.1:" + front.getLocalPort();
	}

	/** Closes the front port too. */
	@Override
	public void stop() throws IOException, InterruptedException {
		if (front != null) {
			front.close();
		}
		super.stop();
	}

	private void pipe(Socket client, int httpPort) {
		try {
			InputStream in = client.getInputStream();
			byte[] head = new byte[16384];
			int length = 0;
			String text = "";
			while (length < head.length && !text.contains("\r\n\r\n")) {
				int n = in.read(head, length, head.length - length);
				if (n < 0) {
					client.close();
					return;
				}
				length += n;
				text = new String(head, 0, length, StandardCharsets.ISO_8859_1);
			}
			boolean websocket = text.toLowerCase().contains("upgrade: websocket");
			final Socket target = new Socket("127.0.0.1", websocket ? getPort() : httpPort);
			target.getOutputStream().write(head, 0, length);
			Thread back = new Thread("pusher-front-back") {
				public void run() {
					copy(target, client);
				}
			};
			back.setDaemon(true);
			back.start();
			copy(client, target);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException ignored) {
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Sends an event to every connection subscribed to the channel; data is the event's JSON text. */
	public void trigger(String channel, String event, String data) {
		synchronized (channels) {
			for (Map.Entry<WebSocket, Set<String>> e : channels.entrySet()) {
				if (e.getValue().contains(channel)) {
					e.getKey().send(CommunityServer.json(CommunityServer.obj("event", event, "channel", channel, "data", data)));
				}
			}
		}
	}

	public boolean hasSubscriber(String channel) {
		synchronized (channels) {
			for (Set<String> subscribed : channels.values()) {
				if (subscribed.contains(channel)) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		synchronized (channels) {
			channels.put(conn, new HashSet<String>());
			sockets++;
			String socketId = sockets + "." + (1000 + sockets);
			conn.send(CommunityServer.json(CommunityServer.obj("event", "pusher:connection_established", "data",
					CommunityServer.json(CommunityServer.obj("socket_id", socketId, "activity_timeout", 120)))));
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		synchronized (channels) {
			Matcher event = Pattern.compile("\"event\"\\s*:\\s*\"([^\"]+)\"").matcher(message);
			Matcher channel = Pattern.compile("\"channel\"\\s*:\\s*\"([^\"]+)\"").matcher(message);
			if (!event.find()) {
				return;
			}
			if (event.group(1).equals("pusher:ping")) {
				conn.send(CommunityServer.json(CommunityServer.obj("event", "pusher:pong", "data", "{}")));
			} else if (event.group(1).equals("pusher:subscribe") && channel.find()) {
				channels.get(conn).add(channel.group(1));
				conn.send(CommunityServer.json(CommunityServer.obj("event", "pusher_internal:subscription_succeeded", "channel", channel.group(1), "data", "{}")));
			} else if (event.group(1).equals("pusher:unsubscribe") && channel.find()) {
				channels.get(conn).remove(channel.group(1));
			}
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (channels) {
			channels.remove(conn);
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}
}
