/*
 * Stand-in for the game's score server and the ad network's app list: a game's server is not
 * rebuilt. It keeps the scores posted to it in memory, answers "0" to a well-formed post, answers
 * the high-score request from what it holds, and serves the promoted apps from a JSON file.
 *
 * Start: java stubs/server/ScoreServer.java [port] [apps.json]   (port 80 by default)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    /** One posted score. */
    public static final class Score {
        public final String player;
        public final int gameType, score;
        public final long when;

        public Score(String player, int gameType, int score, long when) {
            this.player = player;
            this.gameType = gameType;
            this.score = score;
            this.when = when;
        }
    }

    public final List<Score> scores = new ArrayList<Score>();
    private final HttpServer server;
    private final String appsFile;

    public ScoreServer(int port, String appsFile) throws IOException {
        this.appsFile = appsFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/score-post.php", this::post);
        server.createContext("/get-highscores.php", this::highscores);
        server.createContext("/api/apps", this::apps);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void post(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String reply = "1";
        try {
            String player = form.get("player");
            if (player != null && !player.isEmpty()) {
                String when = form.get("when");
                Score score = new Score(player, Integer.parseInt(form.get("gametype")),
                        Integer.parseInt(form.get("score")),
                        when == null ? System.currentTimeMillis() : Long.parseLong(when));
                synchronized (scores) {
                    scores.add(score);
                }
                reply = "0";
            }
        } catch (RuntimeException e) {
            reply = "1";
        }
        answer(exchange, 200, reply);
    }

    /** req = count|Y|period start|now|game type; answers player;score|player;score|... */
    private void highscores(HttpExchange exchange) throws IOException {
        String[] req = String.valueOf(form(exchange).get("req")).split("\\|");
        try {
            int count = Integer.parseInt(req[0]);
            long start = Long.parseLong(req[2]), end = Long.parseLong(req[3]);
            int gameType = Integer.parseInt(req[4]);
            List<Score> chosen = new ArrayList<Score>();
            synchronized (scores) {
                for (Score s : scores) {
                    if (s.gameType == gameType && s.when >= start && s.when <= end) {
                        chosen.add(s);
                    }
                }
            }
            chosen.sort(Comparator.comparingInt((Score s) -> s.score).reversed());
            StringBuilder reply = new StringBuilder();
            for (int i = 0; i < chosen.size() && i < count; i++) {
                reply.append(i > 0 ? "|" : "").append(chosen.get(i).player).append(';').append(chosen.get(i).score);
            }
            answer(exchange, 200, reply.toString());
        } catch (RuntimeException e) {
            answer(exchange, 400, "");
        }
    }

    private void apps(HttpExchange exchange) throws IOException {
        if (appsFile == null) {
            answer(exchange, 404, "");
        } else {
            answer(exchange, 200, new String(Files.readAllBytes(Paths.get(appsFile)), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new ScoreServer(port, args.length > 1 ? args[1] : null);
        System.out.println("Score server on 127.0.0.1:" + port);
    }
}
