/*
 * STAND-IN for the game's score server, which is not part of this project: a plain local
 * replacement so that the ranking can be run and tested on this machine. It keeps the scores in
 * memory only and answers the two requests that the app sends.
 *
 *   java stubs/ScoreServer.java PORT      (0 picks a free port; the port is printed)
 *
 * Point the app at it with the system property mahjong.score.server=http://localhost:PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private record Score(String name, int score, int arrival) {
    }

    private static final List<Score> SCORES = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("ScoreServer listening on " + server.getAddress().getPort());
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.endsWith("/receive_score")) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            SCORES.add(new Score(form.get("_user_name"), readScore(form.get("_key_2")), SCORES.size()));
            answer = "OK";
        } else if (path.endsWith("/top_high_score")) {
            answer = table(parse(exchange.getRequestURI().getRawQuery()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Highest score first, or newest first with _last_visit=true; _number rows from _start. */
    private static String table(Map<String, String> query) {
        Comparator<Score> order = "true".equals(query.get("_last_visit"))
                ? Comparator.comparingInt(Score::arrival).reversed()
                : Comparator.comparingInt(Score::score).reversed().thenComparingInt(Score::arrival);
        StringBuilder html = new StringBuilder("<html><body><table><tr><th>Name</th><th>Score</th></tr>");
        SCORES.stream().sorted(order)
                .skip(Integer.parseInt(query.getOrDefault("_start", "0")))
                .limit(Integer.parseInt(query.getOrDefault("_number", "10")))
                .forEach(s -> html.append("<tr><td>").append(escape(s.name())).append("</td><td>")
                        .append(s.score()).append("</td></tr>"));
        return html.append("</table></body></html>").toString();
    }

    /**
     * Reads the score back out of what the app's Utils.encryptionScore wrote: a five-character
     * code on each side of the reversed score, whose even-position digits stand before its
     * odd-position ones.
     */
    private static int readScore(String key) {
        String mixed = new StringBuilder(key.substring(5, key.length() - 5)).reverse().toString();
        int evens = (mixed.length() + 1) / 2;
        StringBuilder score = new StringBuilder();
        for (int i = 0; i < mixed.length(); i++) {
            score.append(mixed.charAt(i % 2 == 0 ? i / 2 : evens + i / 2));
        }
        return Integer.parseInt(score.toString());
    }

    private static Map<String, String> parse(String pairs) {
        Map<String, String> map = new HashMap<>();
        if (pairs != null) {
            for (String pair : pairs.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
