/*
 * Stand-in for the Jira Mobile Connect server (the manifest's serverUrl meta-data points at it):
 * records each request and creates the issue it posts under the next key of its project.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiraConnect {

    private static final Pattern PROJECT = Pattern.compile("(?:^|&)project=([^&]*)");

    private final LocalServers servers;

    private JiraConnect(LocalServers servers) {
        this.servers = servers;
    }

    public static void register(LocalServers servers) {
        servers.context("/rest/jconnect/1.0/issue/create", new JiraConnect(servers)::create);
    }

    private void create(HttpExchange exchange) throws IOException {
        servers.state.jiraConnectRequests.add(exchange.getRequestURI().getPath() + "\n" + LocalServers.body(exchange));
        String query = exchange.getRequestURI().getRawQuery();
        Matcher project = PROJECT.matcher(query == null ? "" : query);
        if (!project.find() || project.group(1).isEmpty()) {
            LocalServers.reply(exchange, 400, "application/json", "{\"error\":\"no project\"}");
            return;
        }
        String key;
        synchronized (servers.state.jiraConnectIssues) {
            int number = 1;
            for (String issue : servers.state.jiraConnectIssues) {
                if (issue.startsWith(project.group(1) + "-")) {
                    number = Math.max(number, Integer.parseInt(issue.substring(project.group(1).length() + 1)) + 1);
                }
            }
            key = project.group(1) + "-" + number;
            servers.state.jiraConnectIssues.add(key);
        }
        LocalServers.reply(exchange, 200, "application/json", "{\"key\":\"" + key + "\"}");
    }
}
