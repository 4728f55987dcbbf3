package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's sign-in and payment server, with its state in memory. The form posts
 * init, register, login, pay and fbcount answer JSON; the pages gift (which records a gift claim),
 * morepay and service echo their query. Alone: java -cp target/classes platform.PlatformServer
 * [port] [More_pay 0|1]
 */
public class PlatformServer {
	/** The last form posted to each call, by its name. */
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
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port, args.length > 1 && args[1].equals("1"));
		System.out.println("platform stand-in on http://localhost:" + port + "/");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		if (exchange.getRequestMethod().equals("GET")) {
			Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
			if (name.equals("gift")) {
				claims.merge(role(q), 1, Integer::sum);
			}
			send(exchange, "text/html", "<html><body>" + name + " " + q + "</body></html>");
			return;
		}
		Map<String, String> f = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		lastForm.put(name, f);
		String answer;
		switch (name) {
			case "init":
				answer = ok("\"More_pay\":\"" + (morePay ? 1 : 0) + "\"");
				break;
			case "register":
				if (users.containsKey(f.get("Username"))) {
					answer = refused("username taken");
				} else {
					String[] user = {f.get("Password"), String.valueOf(100000 + users.size()), "token" + users.size()};
					users.put(f.get("Username"), user);
					answer = account(user);
				}
				break;
			case "login":
				String[] user = users.get(f.get("Username"));
				answer = user != null && user[0].equals(f.get("Password")) ? account(user) : refused("wrong username or password");
				break;
			case "pay":
				answer = orders.add(f.get("Order_id")) ? ok("\"Order_id\":\"" + f.get("Order_id") + "\"") : refused("order already paid");
				break;
			case "fbcount":
				answer = ok("\"Count\":" + claims.getOrDefault(role(f), 0));
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
		}
		send(exchange, "application/json", answer);
	}

	private static String role(Map<String, String> values) {
		return values.get("Server_id") + "/" + values.get("Role_id") + "/" + values.get("Uid");
	}

	private static String account(String[] user) {
		return ok("\"Uid\":\"" + user[1] + "\",\"Access_token\":\"" + user[2] + "\"");
	}

	private static String ok(String fields) {
		return "{\"Status\":\"1\",\"Code\":\"100\"," + fields + "}";
	}

	private static String refused(String msg) {
		return "{\"Status\":\"0\",\"Code\":\"101\",\"Msg\":\"" + msg + "\"}";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
