/*
 * Stand-in for the app store's page of the app (the setting fluencyflex.store.url points the app's
 * update check here): a details page that shows the version the state holds as current.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class Store {

    public static final String PATH = "/store/apps/details";

    private final LocalServers servers;

    private Store(LocalServers servers) {
        this.servers = servers;
    }

    public static void register(LocalServers servers) {
        servers.context(PATH, new Store(servers)::details);
    }

    private void details(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !query.startsWith("id=") || servers.state.storeVersion == null) {
            LocalServers.reply(exchange, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
            return;
        }
        LocalServers.reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + Xml.escape(query.substring(3)) + "</h1>"
                + "<div><div>Current Version</div><span class=\"htlgb\"><div><span class=\"htlgb\">"
                + Xml.escape(servers.state.storeVersion) + "</span></div></span></div></body></html>");
    }
}
