package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's sign-in and payment server, its state in memory: form posts answer
 * JSON, pages (gift records a claim) echo their query. Arguments: [port] [More_pay 0|1].
 */
public class PlatformServer {
	/** The last form of each call. */
	public final Map<String, Map<String, String>> lastForm = new ConcurrentHashMap<>();
	private final Map<String, String[]> users = new HashMap<>();
	private final Set<String> orders = new HashSet<>();
	private final Map<String, Integer> claims = new HashMap<>();
	private final boolean morePay;
	private final HttpServer server;

	private PlatformServer(int port, boolean morePay) throws IOException {
		this.morePay = morePay;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static PlatformServer start(int port, boolean morePay) throws IOException {
		return new PlatformServer(port, morePay);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 && args[1].equals("1"));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		boolean page = exchange.getRequestMethod().equals("GET");
		Map<String, String> f = parse(page ? exchange.getRequestURI().getRawQuery()
				: new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String role = f.get("Server_id") + "/" + f.get("Role_id") + "/" + f.get("Uid");
		String[] user = users.get(f.get("Username"));
		String answer;
		if (page) {
			if (name.equals("gift")) {
				claims.merge(role, 1, Integer::sum);
			}
			answer = name + " " + f;
		} else if (name.equals("init")) {
			answer = ok("\"More_pay\":\"" + (morePay ? 1 : 0) + "\"");
		} else if (name.equals("register") && user == null) {
			user = new String[] {f.get("Password"), String.valueOf(100000 + users.size())};
			users.put(f.get("Username"), user);
			answer = ok("\"Uid\":\"" + user[1] + "\",\"Access_token\":\"t" + user[1] + "\"");
		} else if (name.equals("login") && user != null && user[0].equals(f.get("Password"))) {
			answer = ok("\"Uid\":\"" + user[1] + "\",\"Access_token\":\"t" + user[1] + "\"");
		} else if (name.equals("pay") && orders.add(f.get("Order_id"))) {
			answer = ok("\"Order_id\":\"" + f.get("Order_id") + "\"");
		} else if (name.equals("fbcount")) {
			answer = ok("\"Count\":" + claims.getOrDefault(role, 0));
		} else {
			answer = "{\"Status\":\"0\",\"Code\":\"101\",\"Msg\":\"" + name + " refused\"}";
		}
		lastForm.put(name, f);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String ok(String fields) {
		return "{\"Status\":\"1\",\"Code\":\"100\"," + fields + "}";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return values;
	}
}
