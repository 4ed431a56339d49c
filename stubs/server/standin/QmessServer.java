package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server endpoint QmessAction, which can't be had here. It takes the
 * app's JSON posts on this machine: action 1 records the device report, 4 answers {"help": …}
 * and 5 {"about": …} from help.txt and about.txt in its folder, 6 records the feedback and
 * answers {"info": …} saying what it recorded; any other action is an error (HTTP 400). What it
 * records is printed and kept in records.
 * Start: java stubs/server/standin/QmessServer.java [port, default 8086]
 */
public class QmessServer {
	public final List<String> records = new CopyOnWriteArrayList<>();
	private final HttpServer server;
	private final Path texts;

	public QmessServer(int port, Path texts) throws IOException {
		this.texts = texts;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/QmessAction", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String action = field(request, "action");
		String reply;
		if ("1".equals(action)) {
			reply = record("report imei=" + field(request, "imei") + " model=" + field(request, "phoneModel")
					+ " channel=" + field(request, "chanelName"));
		} else if ("4".equals(action)) {
			reply = "{\"help\":" + quote(text("help.txt")) + "}";
		} else if ("5".equals(action)) {
			reply = "{\"about\":" + quote(text("about.txt")) + "}";
		} else if ("6".equals(action)) {
			String line = "feedback imei=" + field(request, "imei") + " text=" + field(request, "yijian");
			record(line);
			reply = "{\"info\":" + quote("已收到: " + line) + "}";
		} else {
			reply = "{\"error\":" + quote("unknown action " + action) + "}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply.startsWith("{\"error\"") ? 400 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String record(String line) {
		records.add(line);
		System.out.println(line);
		return "{\"result\":\"ok\"}";
	}

	private String text(String name) throws IOException {
		return new String(Files.readAllBytes(texts.resolve(name)), StandardCharsets.UTF_8).trim();
	}

	/** The value of a field of a flat JSON object: a number, or a string unescaped. */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\d.]+)").matcher(json);
		if (!m.find()) {
			return null;
		}
		if (m.group(2) == null) {
			return m.group(1);
		}
		StringBuilder value = new StringBuilder();
		String s = m.group(2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				} else if (c == 't') {
					c = '\t';
				}
			}
			value.append(c);
		}
		return value.toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	public static void main(String[] args) throws IOException {
		QmessServer server = new QmessServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086,
				Paths.get("stubs/server"));
		System.out.println("QmessAction stand-in on http://localhost:" + server.port() + "/QmessAction");
	}
}
