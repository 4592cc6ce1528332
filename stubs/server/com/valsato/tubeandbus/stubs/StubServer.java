package com.valsato.tubeandbus.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the remote servers the app calls (TfL's countdown, TrackerNet, feeds and journey planner, the DLR
 * departures pages and the notice feed). stubs/hosts maps their host names to this machine; one in-process server
 * answers for all of them on 127.0.0.1:80 and, for the https feed, :443, choosing by the Host header. Every answer
 * is computed from the request, the clock and the data in StubData.
 */
public final class StubServer {

	/** Answers one request; null means the resource is unknown (404). */
	public interface Endpoint {
		String answer(URI uri) throws Exception;
	}

	private static final Map<String, Endpoint> HOSTS = Map.of(
			"cloud.tfl.gov.uk", TubeFeeds::trackerNet,
			"www.dlrlondon.co.uk", TubeFeeds::dlr,
			"www.tfl.gov.uk", TubeFeeds::weekend,
			"countdown.api.tfl.gov.uk", BusFeeds::instant,
			"countdown.tfl.gov.uk", BusFeeds::countdown,
			"journeyplanner.tfl.gov.uk", PlannerFeed::trip,
			"api.twitter.com", NoticeFeed::timeline);

	private StubServer() {
	}

	/** Starts the server once per JVM (the property guards against a second class loader). */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stub.server.started") != null) {
			return;
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StubServer::handle);
		http.start();
		char[] password = System.getProperty("stub.password").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::handle);
		https.start();
		System.setProperty("stub.server.started", "true");
	}

	private static void handle(HttpExchange exchange) {
		try (exchange) {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			Endpoint endpoint = HOSTS.get(host);
			String body = null;
			try {
				body = endpoint == null ? null : endpoint.answer(exchange.getRequestURI());
			} catch (Exception e) {
				e.printStackTrace();
			}
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
