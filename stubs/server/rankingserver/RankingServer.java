/*
 * Stand-in for the game's ranking server, on loopback. It keeps the scores posted to the ranking
 * as "name&~points" and answers with one line per score, best first: "position. name - points".
 *   POST .../rankinggot                      adds a score
 *   GET  .../rankinggot                      the whole ranking
 *   GET  .../rankingdiariogot                today's scores only
 *   GET  .../<either>/fragment?points=P&username=U   the lines around that player's score
 */
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
	/** How many lines a fragment shows on each side of the player's own. */
	private static final int AROUND = 5;

	private static class Score {
		final String name;
		final int points;
		final LocalDate day;

		Score(String name, int points, LocalDate day) {
			this.name = name;
			this.points = points;
			this.day = day;
		}
	}

	private final List<Score> scores = new ArrayList<Score>();
	private final HttpServer server;

	public RankingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		final String path = ex.getRequestURI().getPath();
		String answer;
		int status = 200;
		if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/rankinggot")) {
			answer = post(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (answer == null) {
				status = 400;
				answer = "expected name&~points\n";
			}
		} else {
			final boolean fragment = path.endsWith("/fragment");
			final String base = fragment ? path.substring(0, path.length() - "/fragment".length()) : path;
			final List<Score> ranking;
			if (base.endsWith("/rankinggot")) {
				ranking = ranking(false);
			} else if (base.endsWith("/rankingdiariogot")) {
				ranking = ranking(true);
			} else {
				ranking = null;
			}
			if (ranking == null) {
				status = 404;
				answer = "";
			} else if (fragment) {
				final Map<String, String> query = query(ex.getRequestURI().getRawQuery());
				answer = fragment(ranking, query.get("username"), query.get("points"));
			} else {
				answer = lines(ranking, 0, ranking.size());
			}
		}
		final byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String post(String body) {
		final int sep = body.lastIndexOf("&~");
		if (sep < 0) {
			return null;
		}
		try {
			final int points = Integer.parseInt(body.substring(sep + 2).trim());
			scores.add(new Score(body.substring(0, sep), points, LocalDate.now()));
			return "OK\n";
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Best first; equal points keep the order they were posted in. */
	private synchronized List<Score> ranking(boolean todayOnly) {
		final List<Score> list = new ArrayList<Score>();
		for (Score s : scores) {
			if (!todayOnly || s.day.equals(LocalDate.now())) {
				list.add(s);
			}
		}
		list.sort((a, b) -> Integer.compare(b.points, a.points));
		return list;
	}

	/**
	 * The player's line is the first with that name and those points; where there is none, the
	 * place where those points would rank.
	 */
	private static String fragment(List<Score> ranking, String username, String points) {
		int p;
		try {
			p = Integer.parseInt(points);
		} catch (NumberFormatException e) {
			return "";
		}
		int at = -1;
		int place = ranking.size();
		for (int i = 0; i < ranking.size(); i++) {
			final Score s = ranking.get(i);
			if (at < 0 && s.points == p && s.name.equals(username)) {
				at = i;
			}
			if (place == ranking.size() && s.points < p) {
				place = i;
			}
		}
		if (at < 0) {
			at = place;
		}
		return lines(ranking, Math.max(0, at - AROUND), Math.min(ranking.size(), at + AROUND + 1));
	}

	private static String lines(List<Score> ranking, int from, int to) {
		final StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			final Score s = ranking.get(i);
			sb.append(i + 1).append(". ").append(s.name).append(" - ").append(s.points).append("\n");
		}
		return sb.toString();
	}

	private static Map<String, String> query(String raw) {
		final Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
