/*
 * Stand-in for FFT's SOAP 1.1 endpoint (/fft/proxy/flex/android): a request goes to the operation
 * registered under its body element's name. Session operations need the Basic authorization of an
 * open session (user name and session password) and get 401 without it, as the app's
 * re-authentication expects; operations registered as open need none. An operation not served, or
 * one that does not apply to the request, gets a SOAP fault.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Fft {

    public static final String PATH = "/fft/proxy/flex/android";

    /** A request to an operation: its envelope, the session's user (null on an open operation) and the state. */
    public static class Call {
        public final String request;
        public final String user;
        public final LocalState state;

        Call(String request, String user, LocalState state) {
            this.request = request;
            this.user = user;
            this.state = state;
        }

        public String find(String tag) {
            return Xml.find(request, tag);
        }
    }

    public interface Operation {
        /** The response element's content; null if the operation does not apply to the request (a fault). */
        String answer(Call call) throws Exception;
    }

    private final LocalServers servers;
    private final Map<String, Operation> operations = new ConcurrentHashMap<>();
    private final Set<String> open = ConcurrentHashMap.newKeySet();

    Fft(LocalServers servers) {
        this.servers = servers;
        servers.context(PATH, this::answer);
    }

    /** Registers the session operation answering requests with that body element. */
    public void on(String element, Operation operation) {
        operations.put(element, operation);
    }

    /** The operation registered for that body element, or null. */
    public Operation operation(String element) {
        return operations.get(element);
    }

    /** Registers an operation served without a session. */
    public void onOpen(String element, Operation operation) {
        open.add(element);
        operations.put(element, operation);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String request = LocalServers.body(exchange);
        String element = Xml.bodyElement(request);
        Operation operation = operations.get(element);
        String user = null;
        if (!open.contains(element)) {
            user = sessionUser(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                LocalServers.reply(exchange, 401, "text/plain", "");
                return;
            }
        }
        String reply = null;
        String fault = element + " not served here";
        try {
            reply = operation == null ? null : operation.answer(new Call(request, user, servers.state));
        } catch (Exception e) {
            fault = element + ": " + e;
        }
        if (reply == null) {
            LocalServers.reply(exchange, 500, "text/xml; charset=utf-8", Xml.soap11Fault(fault));
        } else {
            LocalServers.reply(exchange, 200, "text/xml; charset=utf-8", Xml.soap11(reply));
        }
    }

    /** The user of the open session that Basic authorization names, or null. */
    private String sessionUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String user = credentials.substring(0, colon);
        return user.equals(servers.state.sessions.get(credentials.substring(colon + 1))) ? user : null;
    }
}
