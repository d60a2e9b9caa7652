/*
 * Stand-in for the two servers that the app talks to and that can't be had here: the university's
 * teaching-affairs system (jw) and the digital-campus portal's sign-in. A small working replacement
 * for the tests and the start, on a free port of this machine's loopback. It reads students,
 * grades and room bookings from a data file (stubs/standin/data.tsv by default), checks logins,
 * keeps sessions and answers from that data. The protocol is the app's own (see JwNetSpider):
 *   POST {jw}/login           xh, pw       "ok" and a jw session cookie, or "refused"
 *   GET  {jw}/grades?scope=this|all        term, attribute, course, score per line
 *   GET  {jw}/rooms?building=N&day=D       room, taken periods ("1,3") per line
 *   GET  {jw}/sso?ticket=T                 a jw session for a portal ticket
 *   POST {portal}/login       xh, pw       "ok" and a portal session cookie, or "refused"
 *   GET  {portal}/sso?service=URL          redirect to URL?ticket=T for the signed-in student
 * Fields are separated by tabs. Pages of jw without a session answer 403.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Servers {

	public static final Path DATA = Paths.get("stubs", "standin", "data.tsv");

	private final Map<String, String> passwords = new HashMap<>();
	/** student, term, attribute, course, score */
	private final List<String[]> grades = new ArrayList<>();
	/** building, room, weekday (1 Monday .. 7 Sunday), taken periods */
	private final List<String[]> bookings = new ArrayList<>();
	private String currentTerm = "";
	private final Map<String, String> jwSessions = new ConcurrentHashMap<>();
	private final Map<String, String> portalSessions = new ConcurrentHashMap<>();
	private final Map<String, String> tickets = new ConcurrentHashMap<>();
	private final HttpServer server;

	public Servers(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			switch (f[0]) {
			case "student": passwords.put(f[1], f[2]); break;
			case "term": currentTerm = f[1]; break;
			case "grade": grades.add(new String[] { f[1], f[2], f[3], f[4], f[5] }); break;
			case "taken": bookings.add(new String[] { f[1], f[2], f[3], f[4] }); break;
			default: break;
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/jw/login", ex -> login(ex, jwSessions, "JSESSIONID", "/jw"));
		server.createContext("/portal/login", ex -> login(ex, portalSessions, "PORTALSESSION", "/portal"));
		server.createContext("/portal/sso", this::portalSso);
		server.createContext("/jw/sso", this::jwSso);
		server.createContext("/jw/grades", this::grades);
		server.createContext("/jw/rooms", this::rooms);
		server.start();
	}

	public String jwUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/jw";
	}

	public String portalUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/portal";
	}

	public void stop() {
		server.stop(0);
	}

	private void login(HttpExchange ex, Map<String, String> sessions, String cookie, String path)
			throws IOException {
		Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String xh = form.get("xh");
		if (xh == null || !passwords.containsKey(xh) || !passwords.get(xh).equals(form.get("pw"))) {
			reply(ex, 200, "refused");
			return;
		}
		startSession(ex, sessions, cookie, path, xh);
	}

	private void startSession(HttpExchange ex, Map<String, String> sessions, String cookie, String path,
			String xh) throws IOException {
		String id = UUID.randomUUID().toString();
		sessions.put(id, xh);
		ex.getResponseHeaders().add("Set-Cookie", cookie + "=" + id + "; Path=" + path);
		reply(ex, 200, "ok");
	}

	private void portalSso(HttpExchange ex) throws IOException {
		String xh = portalSessions.get(String.valueOf(cookie(ex, "PORTALSESSION")));
		String service = params(ex.getRequestURI().getRawQuery()).get("service");
		if (xh == null || service == null) {
			reply(ex, 403, "login first");
			return;
		}
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, xh);
		ex.getResponseHeaders().add("Location", service + "?ticket=" + ticket);
		reply(ex, 302, "");
	}

	private void jwSso(HttpExchange ex) throws IOException {
		String xh = tickets.remove(String.valueOf(params(ex.getRequestURI().getRawQuery()).get("ticket")));
		if (xh == null) {
			reply(ex, 403, "bad ticket");
			return;
		}
		startSession(ex, jwSessions, "JSESSIONID", "/jw", xh);
	}

	private void grades(HttpExchange ex) throws IOException {
		String xh = jwSessions.get(String.valueOf(cookie(ex, "JSESSIONID")));
		if (xh == null) {
			reply(ex, 403, "login first");
			return;
		}
		boolean thisTerm = "this".equals(params(ex.getRequestURI().getRawQuery()).get("scope"));
		StringBuilder body = new StringBuilder();
		for (String[] g : grades) {
			if (g[0].equals(xh) && (!thisTerm || g[1].equals(currentTerm))) {
				body.append(g[1]).append('\t').append(g[2]).append('\t').append(g[3]).append('\t').append(g[4]).append('\n');
			}
		}
		reply(ex, 200, body.toString());
	}

	private void rooms(HttpExchange ex) throws IOException {
		if (!jwSessions.containsKey(String.valueOf(cookie(ex, "JSESSIONID")))) {
			reply(ex, 403, "login first");
			return;
		}
		Map<String, String> query = params(ex.getRequestURI().getRawQuery());
		StringBuilder body = new StringBuilder();
		for (String[] b : bookings) {
			if (b[0].equals(query.get("building")) && b[2].equals(query.get("day"))) {
				body.append(b[1]).append('\t').append(b[3]).append('\n');
			}
		}
		reply(ex, 200, body.toString());
	}

	private static String cookie(HttpExchange ex, String name) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String pair : header.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
