/*
 * Working replacement for the news site that the two news lists read, which can't be had here: a
 * small HTTP server on this machine that serves a data file of headlines as the site's feed pages.
 * The data file has one headline a line, tab-separated: feed path, Unix time, source, text, link.
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.nodes.Entities;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class NewsSiteServer {

    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH).withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

    private final List<String[]> headlines = new ArrayList<>();
    private final HttpServer server;

    /** Serves the headlines of dataFile on 127.0.0.1 at port (0: any free port). */
    public NewsSiteServer(Path dataFile, int port) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                headlines.add(line.split("\t"));
            }
        }
        headlines.sort(Comparator.comparingLong((String[] h) -> Long.parseLong(h[1])).reversed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The site's address, scheme and host, for the app's news.site setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app's HTTP client sends a path's '+' as %20: both read as a space
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String query = "&" + exchange.getRequestURI().getRawQuery() + "&";
        List<String[]> feed = headlines.stream().filter(h -> URLDecoder.decode(h[0], StandardCharsets.UTF_8).equals(path)).collect(Collectors.toList());
        byte[] body = new byte[0];
        int status = 404;
        if ("GET".equals(exchange.getRequestMethod()) && !feed.isEmpty() && query.contains("&type=ln&")) {
            status = 200;
            body = page(feed, parameter(query, "d")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String parameter(String query, String name) {
        int start = query.indexOf("&" + name + "=");
        return start < 0 ? null : query.substring(start + name.length() + 2, query.indexOf('&', start + 1));
    }

    /** The newest headlines older than d (all with no d), newest first, under a heading a day. */
    private static String page(List<String[]> feed, String d) {
        long before = d == null ? Long.MAX_VALUE : Long.parseLong(d);
        List<String[]> rows = feed.stream().filter(h -> Long.parseLong(h[1]) < before)
                .limit(PAGE_SIZE).collect(Collectors.toList());
        StringBuilder html = new StringBuilder("<html><body>");
        if (!rows.isEmpty()) {
            html.append("<div class=\"newsfeed\">");
            String day = null;
            for (String[] h : rows) {
                Instant time = Instant.ofEpochSecond(Long.parseLong(h[1]));
                if (!DAY.format(time).equals(day)) {
                    day = DAY.format(time);
                    html.append("<div class=\"rs-time-slot js-time-slot--server\">").append(day).append("</div>");
                }
                html.append("<div class=\"hl__inner\"><a class=\"hll\" href=\"").append(Entities.escape(h[4]))
                        .append("\">").append(Entities.escape(h[3])).append("</a><span class=\"src src-part\">")
                        .append(Entities.escape(h[2])).append("</span><span class=\"time\" data-time=\"")
                        .append(h[1]).append("\">").append(TIME.format(time)).append("</span></div>");
            }
            html.append("</div>");
        }
        return html.append("</body></html>").toString();
    }
}
