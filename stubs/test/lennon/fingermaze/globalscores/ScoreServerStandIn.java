// Stand-in for the game's score server (login.php, scores.php), which can't be had: a plain HTTP
// server on 127.0.0.1 (free port) that keeps users and posted scores in memory and answers from
// them in the JSON shape AngryFaceScores reads (Response, Status, User, UserLevel, UserLevelScores).
package lennon.fingermaze.globalscores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreServerStandIn {
    private final HttpServer server;
    /** login -> password */
    private final Map<String, String> users = new HashMap<>();
    /** login -> level -> best posted scores of that level */
    public final Map<String, Map<String, PostScores>> scores = new HashMap<>();
    public final String host;

    private ScoreServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login.php", ex -> answer(ex, login(form(ex))));
        server.createContext("/scores.php", ex -> answer(ex, scores(form(ex))));
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a new, empty server. */
    public static ScoreServerStandIn start() throws IOException {
        return new ScoreServerStandIn();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange ex, Response response) throws IOException {
        byte[] body = JsonRegistrator.JSON.toJson(response).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Response status(int code, String message) {
        Response response = new Response();
        response.status = new Status();
        response.status.code = code;
        response.status.message = message;
        return response;
    }

    private synchronized Response login(Map<String, String> form) {
        String login = form.get("login"), password = form.get("password");
        if ("register".equals(form.get("case"))) {
            if (login == null || login.isEmpty() || users.containsKey(login))
                return status(Status.ERROR, "Login '" + login + "' is already taken");
            users.put(login, password);
            return status(Status.OK, "");
        }
        if ("checklogin".equals(form.get("case")))
            return password != null && password.equals(users.get(login)) ? status(Status.OK, "")
                    : status(Status.ERROR, "Wrong login or password");
        return status(Status.ERROR, "Unknown case");
    }

    /** Users with scores by total, highest first, each with its place. */
    private List<User> ranking() {
        List<User> ranking = new ArrayList<>();
        for (Map.Entry<String, Map<String, PostScores>> e : scores.entrySet()) {
            long total = 0;
            for (PostScores level : e.getValue().values())
                total += level.totalScores;
            ranking.add(new User(e.getKey(), 0, total, false));
        }
        ranking.sort((a, b) -> Long.compare(b.totalScores, a.totalScores));
        for (int i = 0; i < ranking.size(); i++) {
            ranking.get(i).position = i + 1;
            ranking.get(i).isLastUser = i == ranking.size() - 1;
        }
        return ranking;
    }

    private synchronized Response scores(Map<String, String> form) {
        String login = form.get("login"), password = form.get("password");
        if (password == null || !password.equals(users.get(login)))
            return status(Status.ERROR, "Wrong login or password");
        Response response = status(Status.OK, "");
        Map<String, PostScores> shown = scores.getOrDefault(form.get("showuser"), new TreeMap<>());
        switch (String.valueOf(form.get("operation"))) {
        case "post":
            PostScores post = new PostScores();
            post.level = form.get("level");
            post.death = Integer.parseInt(form.get("death"));
            post.levelTime = Integer.parseInt(form.get("time"));
            post.longestLine = Float.parseFloat(form.get("line"));
            post.wallTouches = Integer.parseInt(form.get("wall"));
            post.drawTimes = Integer.parseInt(form.get("draw"));
            post.totalScores = Long.parseLong(form.get("total"));
            Map<String, PostScores> own = scores.computeIfAbsent(login, k -> new TreeMap<>());
            if (!own.containsKey(post.level) || own.get(post.level).totalScores < post.totalScores)
                own.put(post.level, post);
            break;
        case "showall":
            List<User> ranking = ranking();
            int from = Math.min(Integer.parseInt(form.get("from")), ranking.size());
            response.users = ranking.subList(from, Math.max(from, Math.min(Integer.parseInt(form.get("to")), ranking.size())));
            break;
        case "myscores":
            response.users = new ArrayList<>();
            for (User user : ranking())
                if (user.login.equals(form.getOrDefault("showuser", login)))
                    response.users.add(user);
            break;
        case "showuserlevels":
            response.levelList = new ArrayList<>();
            for (PostScores level : shown.values()) {
                UserLevel item = new UserLevel();
                item.level = level.level;
                item.totalScores = level.totalScores;
                response.levelList.add(item);
            }
            break;
        case "showlevel":
            PostScores level = shown.get(form.get("level"));
            if (level == null)
                return status(Status.ERROR, "No scores for this level");
            response.levelScores = new UserLevelScores();
            response.levelScores.death = level.death;
            response.levelScores.levelTime = level.levelTime;
            response.levelScores.longestLine = level.longestLine;
            response.levelScores.wallTouches = level.wallTouches;
            response.levelScores.drawTimes = level.drawTimes;
            break;
        default:
            return status(Status.ERROR, "Unknown operation");
        }
        return response;
    }
}
