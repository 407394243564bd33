/*
 * Stand-in for the CAPD alerts server (incremental sessions under /capd/rest/incnlp/sessions/): a
 * session is opened for the Basic login DirectLogin@CDSLocation of a user of data.json with that
 * user's password (POST, 201 with its sessionId), takes the narrative of the document (PUT
 * {sid}/1, 204), answers its alerts (GET {sid}/1: {"response": alert XML}) and is closed (DELETE
 * {sid}, 204). The alerts are computed from the narrative by the rules of fesr.json: a rule whose
 * phrase the narrative has, without its "unless" phrase, gives its message. It keeps the
 * narratives it was sent and the sessions it opened and closed.
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;


public class CapdServer {

    public static final String PATH = "/capd/rest/incnlp/sessions/";

    private static final Map<LocalServers, CapdServer> PARTS = new WeakHashMap<>();

    /** The sessions opened and those closed, by id, in order. */
    public final List<String> opened = new CopyOnWriteArrayList<>();
    public final List<String> closed = new CopyOnWriteArrayList<>();
    /** The narratives sent, in order. */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final LocalServers servers;
    private final FftNormals.Data data;
    /** Open sessions: id to their narrative ("" until one is sent). */
    private final Map<String, String> narratives = new ConcurrentHashMap<>();

    private CapdServer(LocalServers servers) throws IOException {
        this.servers = servers;
        this.data = FftNormals.Data.load();
    }

    /** The CAPD part of those servers. */
    public static synchronized CapdServer of(LocalServers servers) {
        return PARTS.get(servers);
    }

    public static void register(LocalServers servers) throws IOException {
        CapdServer capd = new CapdServer(servers);
        synchronized (CapdServer.class) {
            PARTS.put(servers, capd);
        }
        servers.context(PATH, capd::answer);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = LocalServers.body(exchange);
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            LocalServers.reply(exchange, 401, "text/plain", "");
            return;
        }
        // The app writes the session's paths as the base (ending in a slash), a slash and the
        // session id, so empty segments are skipped.
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).replaceAll("^/+", "").split("/+");
        String session = path.length > 0 && !path[0].isEmpty() ? path[0] : null;
        String method = exchange.getRequestMethod();
        if (session == null && method.equals("POST")) {
            String id = UUID.randomUUID().toString();
            narratives.put(id, "");
            opened.add(id);
            LocalServers.reply(exchange, 201, "application/json", json("sessionId", id));
        } else if (session == null || !narratives.containsKey(session)) {
            LocalServers.reply(exchange, 404, "text/plain", "");
        } else if (method.equals("PUT") && path.length == 2) {
            narratives.put(session, JsonParser.parseString(body).getAsJsonObject().get("narrative").getAsString());
            sent.add(narratives.get(session));
            LocalServers.reply(exchange, 204, "application/json", "");
        } else if (method.equals("GET") && path.length == 2) {
            LocalServers.reply(exchange, 200, "application/json", json("response", alerts(narratives.get(session))));
        } else if (method.equals("DELETE") && path.length == 1) {
            narratives.remove(session);
            closed.add(session);
            LocalServers.reply(exchange, 204, "application/json", "");
        } else {
            LocalServers.reply(exchange, 405, "text/plain", "");
        }
    }

    /** Whether Basic authorization names DirectLogin@CDSLocation of a user, with the user's password. */
    private boolean authorized(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        for (LocalState.User user : servers.state.users) {
            String login = user.settings.get("DirectLogin") + "@" + user.settings.get("CDSLocation");
            if (credentials.equals(login + ":" + user.password)) {
                return true;
            }
        }
        return false;
    }

    private static String json(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object.toString();
    }

    private String alerts(String narrative) {
        String text = narrative.toLowerCase(Locale.ROOT);
        StringBuilder alerts = new StringBuilder("<alerts>");
        for (FftNormals.Rule rule : data.capdRules) {
            if (text.contains(rule.when) && (rule.unless == null || !text.contains(rule.unless))) {
                alerts.append("<message title=\"").append(Xml.escape(rule.category)).append("\" text=\"").append(Xml.escape(rule.alert))
                        .append("\" subText=\"").append(Xml.escape(rule.when)).append("\"/>");
            }
        }
        return alerts.append("</alerts>").toString();
    }
}
