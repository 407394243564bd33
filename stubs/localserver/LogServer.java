/*
 * Stand-in for the speech toolkit's log server, to which the SDK uploads its log files and the
 * user's feedback (LogUploader: PUT {log server}/{author oid}/{file name}): a file is taken from
 * the Basic login DirectLogin of a user of data.json with that user's password and kept in memory
 * under its owner and name.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogServer {

    public static final String PATH = "/logs/";

    private static final Map<LocalServers, LogServer> PARTS = new ConcurrentHashMap<>();

    private final LocalServers servers;
    /** The files received: "owner/name" to their bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private LogServer(LocalServers servers) {
        this.servers = servers;
    }

    public static void register(LocalServers servers) {
        LogServer part = new LogServer(servers);
        PARTS.put(servers, part);
        servers.context(PATH, part::answer);
    }

    public static LogServer of(LocalServers servers) {
        return PARTS.get(servers);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String[] path = exchange.getRequestURI().getRawPath().substring(PATH.length()).split("/");
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            LocalServers.reply(exchange, 401, "text/plain", "");
        } else if (!exchange.getRequestMethod().equals("PUT") || path.length != 2) {
            LocalServers.reply(exchange, 405, "text/plain", "");
        } else {
            files.put(URLDecoder.decode(path[0], StandardCharsets.UTF_8) + "/" + URLDecoder.decode(path[1], StandardCharsets.UTF_8), body);
            LocalServers.reply(exchange, 201, "text/plain", "");
        }
    }

    /** Whether Basic authorization names a user's DirectLogin with that user's password. */
    private boolean authorized(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        for (LocalState.User user : servers.state.users) {
            if (credentials.equals(user.settings.get("DirectLogin") + ":" + user.password)) {
                return true;
            }
        }
        return false;
    }
}
