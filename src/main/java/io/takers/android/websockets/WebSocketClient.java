package io.takers.android.websockets;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One websocket connection on top of Java-WebSocket. Listener calls arrive on the main thread.
 * While keepAlive is set the connection is pinged, and a lost connection is opened again after a
 * short wait, until close() is called.
 */
public class WebSocketClient
{
	private static final int PING_INTERVAL_SECONDS = 30;
	private static final int RECONNECT_DELAY_MS = 3000;

	public boolean keepAlive;

	private final URI uri;
	private final Listener listener;
	private final Map<String, String> headers = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Connection connection;
	private volatile boolean closed;

	private final Runnable reconnect = new Runnable()
	{
		@Override
		public void run()
		{
			if (keepAlive && !closed) {
				connect();
			}
		}
	};

	public WebSocketClient(URI uri, Listener listener, List<Pair<String, String>> extraHeaders)
	{
		this.uri = uri;
		this.listener = listener;
		if (extraHeaders != null) {
			for (Pair<String, String> header : extraHeaders) {
				headers.put(header.first, header.second);
			}
		}
	}

	public void connect()
	{
		connection = new Connection(uri, headers);
		connection.setConnectionLostTimeout(keepAlive ? PING_INTERVAL_SECONDS : 0);
		connection.connect();
	}

	public boolean isOpen()
	{
		return connection != null && connection.isOpen();
	}

	public void send(String text)
	{
		connection.send(text);
	}

	/**
	 * Closes for good: no reconnect follows, whatever keepAlive says.
	 */
	public void close()
	{
		closed = true;
		handler.removeCallbacks(reconnect);
		if (connection != null) {
			connection.close();
		}
	}

	private void deliver(final Runnable call)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					call.run();
				} catch (RuntimeException e) {
					// As on the library's own thread, a failing handler is reported, not thrown.
					listener.onError(e);
				}
			}
		});
	}

	private class Connection extends org.java_websocket.client.WebSocketClient
	{
		Connection(URI target, Map<String, String> httpHeaders)
		{
			super(target, httpHeaders);
		}

		@Override
		public void onOpen(ServerHandshake handshake)
		{
			// A close() made while connecting found nothing to close yet, so it takes effect now.
			if (closed) {
				close();
				return;
			}
			deliver(() -> listener.onOpen());
		}

		@Override
		public void onMessage(final String message)
		{
			deliver(() -> listener.onMessage(message));
		}

		@Override
		public void onMessage(ByteBuffer bytes)
		{
			final byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			deliver(() -> listener.onMessage(data));
		}

		@Override
		public void onClose(final int code, final String reason, boolean remote)
		{
			deliver(() -> onClosed(this, code, reason));
		}

		@Override
		public void onError(final Exception e)
		{
			deliver(() -> listener.onError(e));
		}
	}

	private void onClosed(Connection closedConnection, int code, String reason)
	{
		listener.onClose(code, reason);
		// Only the current connection comes back; one replaced by connect() stays closed.
		if (keepAlive && !closed && closedConnection == connection) {
			handler.postDelayed(reconnect, RECONNECT_DELAY_MS);
		}
	}

	public interface Listener
	{
		void onOpen();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onClose(int code, String reason);

		void onError(Exception error);
	}
}
