/*
 * Stand-in for the Jira Mobile Connect server, a part of Jira (the manifest's serverUrl meta-data
 * points at it): records each request and creates the issue it posts (multipart: the "issue" JSON,
 * then one part a file) among Jira's issues, under the next key of the project it names.
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
        byte[] body = exchange.getRequestBody().readAllBytes();
        servers.state.jiraConnectRequests.add(exchange.getRequestURI().getPath() + "\n" + new String(body, StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getRawQuery();
        Matcher project = PROJECT.matcher(query == null ? "" : query);
        if (!project.find() || project.group(1).isEmpty()) {
            LocalServers.reply(exchange, 400, "application/json", "{\"error\":\"no project\"}");
            return;
        }
        LocalState.Issue issue = new LocalState.Issue();
        issue.project = project.group(1);
        for (Jira.Part part : Jira.parts(exchange.getRequestHeaders().getFirst("Content-Type"), body)) {
            if ("issue".equals(part.name) && part.filename == null) {
                JsonObject json = JsonParser.parseString(new String(part.content, StandardCharsets.UTF_8)).getAsJsonObject();
                issue.summary = json.has("summary") ? json.get("summary").getAsString() : null;
                issue.description = json.has("description") ? json.get("description").getAsString() : null;
                issue.type = json.has("type") ? json.get("type").getAsString() : null;
                for (String custom : new String[] {"Customer1", "Customer2"}) {
                    if (json.has(custom)) {
                        issue.fields.put(custom, json.get(custom).getAsString());
                    }
                }
            } else if (part.filename != null) {
                LocalState.Attachment attachment = new LocalState.Attachment();
                attachment.filename = part.name;
                attachment.content = part.content;
                issue.attachments.add(attachment);
            }
        }
        if (issue.summary == null) {
            LocalServers.reply(exchange, 400, "application/json", "{\"error\":\"no issue\"}");
            return;
        }
        Jira.add(servers.state.jiraIssues, issue);
        JsonObject reply = new JsonObject();
        reply.addProperty("key", issue.key);
        reply.addProperty("summary", issue.summary);
        reply.addProperty("description", issue.description);
        // The status is always Open here, whatever status the project's workflow gives a new issue
        // in Jira.
        reply.addProperty("status", "Open");
        reply.addProperty("dateUpdated", Jira.date(issue.updated).getTime());
        LocalServers.reply(exchange, 200, "application/json", reply.toString());
    }
}
