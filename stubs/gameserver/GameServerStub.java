/*
 * Stand-in for the game's server, which is not rebuilt here. It answers the app's quiz version and
 * quiz by language from a folder of quiz files (<lang>.json: a QuizGroup with its "version"),
 * stores the records of saveRecord and lists them, best points first, in getLeaderboard (all, or
 * those of ?country=). The app reaches it as its HTTP proxy (useAsProxy sets http.proxyHost and
 * http.proxyPort), so the hosts in the app's URLs stay as written.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GameServerStub {

	/**
	 * One saved result, under the field names of the app's DBPlayerResult.
	 */
	static class Record {
		String name, email, carrier, nickName, countryName, group_id;
		int points, termsAgreed, offersAgreed;
	}

	private final HttpServer server;
	private final Path quizFolder;
	private final List<Record> records = new ArrayList<>();
	private final Gson gson = new Gson();

	public GameServerStub(Path quizFolder) throws IOException {
		this.quizFolder = quizFolder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		String body = null;
		if (path.endsWith("/getQuizVersion/") || path.endsWith("/getQuiz/")) {
			Path quizFile = quizFolder.resolve(params.getOrDefault("lang", "en") + ".json");
			if (Files.exists(quizFile)) {
				String quiz = Files.readString(quizFile);
				body = path.endsWith("/getQuiz/") ? quiz
						: "{\"version\":" + JsonParser.parseString(quiz).getAsJsonObject().get("version") + "}";
			}
		} else if (path.endsWith("/saveRecord/")) {
			synchronized (records) {
				records.add(toRecord(params));
			}
			body = "OK";
		} else if (path.endsWith("/getLeaderboard/")) {
			String country = params.get("country");
			synchronized (records) {
				body = gson.toJson(records.stream()
						.filter(r -> country == null || country.equalsIgnoreCase(r.countryName))
						.sorted(Comparator.comparingInt((Record r) -> r.points).reversed())
						.collect(Collectors.toList()));
			}
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static Record toRecord(Map<String, String> params) {
		Record r = new Record();
		r.name = params.get("name");
		r.email = params.get("email");
		r.carrier = params.get("carrier");
		r.nickName = params.get("nickName");
		r.countryName = params.get("countryName");
		r.group_id = params.get("groupId");
		r.points = Integer.parseInt(params.getOrDefault("points", "0"));
		r.termsAgreed = Integer.parseInt(params.getOrDefault("termsAgreed", "0"));
		r.offersAgreed = Integer.parseInt(params.getOrDefault("offersAgreed", "0"));
		return r;
	}
}
