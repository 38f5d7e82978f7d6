/*
 * Stand-in for the statistics SDK's server (not the real one): the rule, operate, timely and err
 * endpoints on loopback. It checks each request's 4-byte length head, decodes the SDK's uploads
 * (Base64 of a zip for operate, a plain zip for err, JSON for timely), keeps and prints every
 * record, and serves the collection rules of a data file (rules.json). Replies carry "content"
 * and "date" as the SDK reads them. The SDK's host names reach it through stubs/hosts.
 */
package statserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

public class StatServer {
	private final HttpServer server;
	private final JsonArray rules;
	private final List<JsonObject> records = new ArrayList<JsonObject>();

	public StatServer(final int port, final File rulesFile) throws IOException {
		rules = JsonParser.parseString(new String(Files.readAllBytes(rulesFile.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/l/api/eventCollectRule/rule", ex -> rule(ex));
		server.createContext("/l/api/log/operate/write", ex -> {
			final byte[] zip = Base64.getDecoder().decode(new String(body(ex), StandardCharsets.UTF_8));
			keep(ex, "operate", null, JsonParser.parseString("[" + unzip(zip) + "]").getAsJsonArray());
		});
		server.createContext("/l/api/log/timely/write", ex -> {
			final JsonObject json = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
			keep(ex, "timely", json.get("userId").getAsString(), json.getAsJsonArray("data"));
		});
		server.createContext("/l/api/log/err/write", ex -> {
			final String zip = unzip(body(ex));
			keep(ex, "err", form(ex.getRequestURI().getRawQuery()).get("userId"), JsonParser.parseString("[" + zip + "]").getAsJsonArray());
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The records received so far on one endpoint (operate, timely or err). */
	public synchronized List<JsonObject> records(final String endpoint) {
		final List<JsonObject> list = new ArrayList<JsonObject>();
		for (final JsonObject record : records) {
			if (endpoint.equals(record.get("endpoint").getAsString())) {
				list.add(record);
			}
		}
		return list;
	}

	private void rule(final HttpExchange ex) throws IOException {
		final String userId = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("userId");
		final JsonObject reply = new JsonObject();
		if (userId == null || userId.isEmpty()) {
			reply.addProperty("code", 20001);
		} else {
			reply.addProperty("code", 200);
			reply.add("rules", rules);
		}
		send(ex, 200, reply.toString());
	}

	private void keep(final HttpExchange ex, final String endpoint, final String userId, final JsonArray data) throws IOException {
		synchronized (this) {
			for (final JsonElement element : data) {
				final JsonObject record = element.getAsJsonObject();
				record.addProperty("endpoint", endpoint);
				if (userId != null) {
					record.addProperty("userId", userId);
				}
				records.add(record);
				System.out.println("[statserver] " + record);
			}
		}
		final JsonObject reply = new JsonObject();
		reply.addProperty("content", "ok");
		reply.addProperty("date", System.currentTimeMillis());
		send(ex, 200, reply.toString());
	}

	/** The payload after the length head; a head that does not match answers 400. */
	private static byte[] body(final HttpExchange ex) throws IOException {
		final byte[] all = readAll(ex.getRequestBody());
		final int n = all.length < 4 ? -1 : ((all[0] & 0xff) << 24) | ((all[1] & 0xff) << 16) | ((all[2] & 0xff) << 8) | (all[3] & 0xff);
		if (n != all.length - 4) {
			send(ex, 400, "bad head");
			throw new IOException("bad head");
		}
		final byte[] payload = new byte[n];
		System.arraycopy(all, 4, payload, 0, n);
		return payload;
	}

	private static String unzip(final byte[] zip) throws IOException {
		final ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		final StringBuilder sb = new StringBuilder();
		while (in.getNextEntry() != null) {
			sb.append(new String(readAll(in), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private static Map<String, String> form(final String text) throws IOException {
		final Map<String, String> map = new HashMap<String, String>();
		if (text != null) {
			for (final String pair : text.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(final HttpExchange ex, final int status, final String text) throws IOException {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		final OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Runs the stand-in: [port, default 80] [rules file, default stubs/statserver/rules.json]. */
	public static void main(final String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		final File rules = new File(args.length > 1 ? args[1] : "stubs/statserver/rules.json");
		new StatServer(port, rules);
		System.out.println("[statserver] listening on 127.0.0.1:" + port);
	}
}
