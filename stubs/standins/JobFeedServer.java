// Stand-in for the job site's RSS search: a small HTTP server on 127.0.0.1 that answers the app's
// feed URLs (http://HOST/rss?q=KEYWORDS[&l=PLACE]) from the postings in postings.tsv beside it. It is
// reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the request names the host of
// the site asked. It answers, as RSS 2.0, that site's postings whose title holds every keyword and
// whose place is the one asked (any place when none is asked), dated the time of the request less
// each posting's age.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class JobFeedServer {
	private static HttpServer server;
	private static final List<String[]> postings = new ArrayList<String[]>();

	private JobFeedServer() {
	}

	/** Starts the server once for this JVM and returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					JobFeedServer.class.getResourceAsStream("postings.tsv"), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					postings.add(line.split("\t"));
				}
			}
			in.close();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", JobFeedServer::answer);
			server.start();
		}
		return server.getAddress().getPort();
	}

	private static void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
		}
		if (!"/rss".equals(uri.getPath()) || !query.containsKey("q")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = feed(host, query.get("q"), query.get("l")).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Columns: host, guid, title, link, age in hours, place, optional latitude and longitude. */
	private static String feed(String host, String keywords, String place) {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		long now = System.currentTimeMillis();
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:georss=\"http://www.georss.org/georss\"><channel>\n"
				+ "<title>" + escape(keywords) + "</title>\n");
		for (String[] posting : postings) {
			if (!posting[0].equalsIgnoreCase(host) || !holdsEveryWord(posting[2], keywords)
					|| (place != null && !place.trim().isEmpty() && !posting[5].equalsIgnoreCase(place.trim()))) {
				continue;
			}
			long date = now - Long.parseLong(posting[4]) * 3600000L;
			rss.append("<item><guid>").append(escape(posting[1])).append("</guid><title>")
					.append(escape(posting[2])).append("</title><link>").append(escape(posting[3]))
					.append("</link><pubDate>").append(rfc822.format(new Date(date))).append("</pubDate>");
			if (posting.length > 7) {
				rss.append("<georss:point>").append(posting[6]).append(' ').append(posting[7])
						.append("</georss:point>");
			}
			rss.append("</item>\n");
		}
		return rss.append("</channel></rss>\n").toString();
	}

	private static boolean holdsEveryWord(String title, String keywords) {
		String lower = title.toLowerCase(Locale.ROOT);
		for (String word : keywords.toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!lower.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
