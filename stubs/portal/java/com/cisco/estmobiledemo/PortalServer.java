/*
 * Stand-in for the portal's content servers (portal.example, training.example and
 * lookup.example): serves the files under stubs/portal/content by request path, over HTTPS on
 * 127.0.0.1:443 and HTTP on 127.0.0.1:80, 404 for a missing file. The test JVM's hosts file
 * (stubs/portal/hosts) and trust store (target/portal.p12, made by android.sh) point the app's
 * host names at it. Start it from a test's set-up, not a class set-up: under Robolectric the
 * TLS provider must be the one the app's sandbox installs (Conscrypt), as the JDK's own fails there.
 */
package com.cisco.estmobiledemo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {

	private static final File CONTENT = new File("stubs/portal/content");

	private static HttpServer http;

	private static HttpsServer https;

	private PortalServer() {
	}

	/** Starts both servers, unless they run already. */
	public static synchronized void start() throws Exception {
		if (http != null)
			return;
		char[] password = "portal".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
		try (FileInputStream in = new FileInputStream("target/portal.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpHandler files = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(CONTENT, exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes("UTF-8");
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		};
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", files);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", files);
		https.start();
		http.start();
	}

	/** Stops both servers, as when the portal is down. */
	public static synchronized void stop() {
		if (http == null)
			return;
		https.stop(0);
		http.stop(0);
		http = null;
		https = null;
	}
}
