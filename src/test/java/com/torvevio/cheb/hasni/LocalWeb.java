package com.torvevio.cheb.hasni;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The screens' network entries point at this machine (127.0.0.1:8000). While a LocalWeb is open,
 * the app's HTTP requests go through it as their proxy, so the test's own server on an ephemeral
 * port answers them with what the test serves. */
final class LocalWeb implements AutoCloseable
{
	private final HttpServer server;

	LocalWeb() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		// These properties are JVM-wide: every plain HTTP request in the process goes through this
		// server until close.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Answers GET <code>path</code> with <code>body</code>. */
	LocalWeb serve(String path, String contentType, byte[] body)
	{
		// Contexts match on the path, so the request is answered here whatever host it names.
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		return this;
	}

	@Override
	public void close()
	{
		// Cleared before the server stops, so no later request is sent to a closed port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
		server.stop(0);
	}
}
