/*
 * Stand-in for Jira's REST API (version 2) as the app calls it, at {local}/jira/rest/api/2, and for
 * the service desk, a Jira of its own at {local}/servicedesk/rest/api/2: issue create (each issue
 * under the next key of its project), attachments (multipart, one file a part), comments, and
 * search by JQL (clauses "field = value", "field ~ value" and their negations joined by AND, then
 * ORDER BY). Requests need Basic credentials of data.json; issues are kept in LocalState.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Jira {

    private static final Pattern ISSUE_ACTION = Pattern.compile("/issue/([A-Za-z0-9]+-[0-9]+)/(attachments|comment)");
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|!=|!~|[=~,]|[^\\s=~,!\"']+)");

    private final LocalServers servers;
    private final String base;
    private final List<LocalState.Issue> issues;

    private Jira(LocalServers servers, String base, List<LocalState.Issue> issues) {
        this.servers = servers;
        this.base = base;
        this.issues = issues;
        servers.context(base + "/issue", this::issue);
        servers.context(base + "/search", this::search);
    }

    public static void register(LocalServers servers) {
        new Jira(servers, "/jira/rest/api/2", servers.state.jiraIssues);
        new Jira(servers, "/servicedesk/rest/api/2", servers.state.serviceDeskIssues);
    }

    /** Jira's time format, in UTC. */
    static String time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static Date date(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    /** Adds the issue under the next key of its project, created now. */
    static void add(List<LocalState.Issue> issues, LocalState.Issue issue) {
        synchronized (issues) {
            int number = 0;
            for (LocalState.Issue other : issues) {
                if (other.project.equals(issue.project)) {
                    number = Math.max(number, Integer.parseInt(other.key.substring(other.key.lastIndexOf('-') + 1)));
                }
            }
            issue.key = issue.project + "-" + (number + 1);
            issue.created = time(new Date());
            issue.updated = issue.created;
            issues.add(issue);
        }
    }

    private LocalState.Issue find(String key) {
        for (LocalState.Issue issue : issues) {
            if (issue.key.equalsIgnoreCase(key)) {
                return issue;
            }
        }
        return null;
    }

    private String id(LocalState.Issue issue) {
        return String.valueOf(10001 + issues.indexOf(issue));
    }

    private boolean authenticated(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")
                && servers.state.jiraCredentials.contains(authorization.substring(6).trim())) {
            return true;
        }
        error(exchange, 401, "You are not authenticated. Authentication required to perform this operation.");
        return false;
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.add("errorMessages", new Gson().toJsonTree(Arrays.asList(message)));
        error.add("errors", new JsonObject());
        LocalServers.reply(exchange, status, "application/json", error.toString());
    }

    private void issue(HttpExchange exchange) throws IOException {
        // Only POST is answered under /issue here, so reading an issue with GET gets 405, unlike
        // Jira.
        String path = exchange.getRequestURI().getPath().substring(base.length());
        if (!"POST".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "Method not allowed");
            return;
        }
        if (!authenticated(exchange)) {
            return;
        }
        if (path.equals("/issue") || path.equals("/issue/")) {
            create(exchange);
            return;
        }
        // Only issue keys match here; Jira also takes the numeric issue id in these paths.
        Matcher action = ISSUE_ACTION.matcher(path);
        LocalState.Issue issue = action.matches() ? find(action.group(1)) : null;
        if (issue == null) {
            error(exchange, 404, "Issue Does Not Exist");
        } else if (action.group(2).equals("attachments")) {
            attach(exchange, issue);
        } else {
            comment(exchange, issue);
        }
    }

    private void create(HttpExchange exchange) throws IOException {
        JsonObject fields;
        try {
            fields = JsonParser.parseString(LocalServers.body(exchange)).getAsJsonObject().getAsJsonObject("fields");
        } catch (RuntimeException e) {
            error(exchange, 400, "The request body is not an issue: " + e.getMessage());
            return;
        }
        LocalState.Issue issue = new LocalState.Issue();
        issue.project = text(fields, "project", "key");
        issue.type = text(fields, "issuetype", "name");
        issue.summary = text(fields, "summary", null);
        issue.description = text(fields, "description", null);
        // Any key of this shape is accepted, with no check that the project exists, and a missing
        // issue type is accepted too; Jira rejects both with 400.
        if (issue.project == null || !issue.project.matches("[A-Z][A-Z0-9]*")) {
            error(exchange, 400, "project: valid project is required");
            return;
        }
        if (issue.summary == null || issue.summary.isEmpty()) {
            error(exchange, 400, "summary: You must specify a summary of the issue.");
            return;
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (field.getKey().startsWith("customfield_")) {
                String value = text(fields, field.getKey(), field.getValue().isJsonObject() ? "value" : null);
                if (value != null) {
                    issue.fields.put(servers.state.jiraFields.getOrDefault(field.getKey(), field.getKey()), value);
                }
            }
        }
        add(issues, issue);
        JsonObject reply = new JsonObject();
        // Ids here are 10001 plus the issue's position in the list, not ids kept by Jira.
        reply.addProperty("id", id(issue));
        reply.addProperty("key", issue.key);
        reply.addProperty("self", servers.url() + base + "/issue/" + id(issue));
        LocalServers.reply(exchange, 201, "application/json", reply.toString());
    }

    /** A text field, or the text under member of an object field; null when absent. */
    private static String text(JsonObject fields, String name, String member) {
        JsonElement value = fields.get(name);
        if (value != null && member != null && value.isJsonObject()) {
            value = value.getAsJsonObject().get(member);
        }
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private void attach(HttpExchange exchange, LocalState.Issue issue) throws IOException {
        if (!"nocheck".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("X-Atlassian-Token"))) {
            error(exchange, 403, "XSRF check failed");
            return;
        }
        List<Map<String, Object>> reply = new ArrayList<>();
        // Every part with a file name becomes an attachment here; Jira takes files only from parts
        // named file.
        for (Part part : parts(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes())) {
            if (part.filename != null) {
                LocalState.Attachment attachment = new LocalState.Attachment();
                attachment.filename = part.filename;
                attachment.content = part.content;
                issue.attachments.add(attachment);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("filename", attachment.filename);
                json.put("size", attachment.content.length);
                reply.add(json);
            }
        }
        if (reply.isEmpty()) {
            error(exchange, 400, "No file attached");
            return;
        }
        issue.updated = time(new Date());
        LocalServers.reply(exchange, 200, "application/json", new Gson().toJson(reply));
    }

    private void comment(HttpExchange exchange, LocalState.Issue issue) throws IOException {
        String body;
        try {
            body = text(JsonParser.parseString(LocalServers.body(exchange)).getAsJsonObject(), "body", null);
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || body.trim().isEmpty()) {
            error(exchange, 400, "body: Comment body can not be empty!");
            return;
        }
        LocalState.Comment comment = new LocalState.Comment();
        comment.body = body;
        comment.created = time(new Date());
        issue.comments.add(comment);
        issue.updated = comment.created;
        JsonObject reply = new JsonObject();
        // The id is the count of comments on this issue, not an id kept by Jira.
        reply.addProperty("id", String.valueOf(issue.comments.size()));
        reply.addProperty("body", comment.body);
        reply.addProperty("created", comment.created);
        LocalServers.reply(exchange, 201, "application/json", reply.toString());
    }

    private void search(HttpExchange exchange) throws IOException {
        if (!authenticated(exchange)) {
            return;
        }
        // The JQL is read only from a JSON body, whatever the method; Jira's GET form with jql as
        // a query parameter is not answered.
        JsonObject request = JsonParser.parseString(LocalServers.body(exchange)).getAsJsonObject();
        List<String[]> clauses = new ArrayList<>();
        List<String[]> order = new ArrayList<>();
        try {
            parse(request.has("jql") ? request.get("jql").getAsString() : "", clauses, order);
        } catch (IllegalArgumentException e) {
            error(exchange, 400, "Error in the JQL Query: " + e.getMessage());
            return;
        }
        List<LocalState.Issue> found = new ArrayList<>();
        for (LocalState.Issue issue : issues) {
            boolean matches = true;
            for (String[] clause : clauses) {
                String value = value(issue, clause[0]);
                String wanted = clause[2].toLowerCase(Locale.ROOT);
                // Here ~ is a case-insensitive substring test on any field, unlike Jira's
                // word-based text search.
                boolean hit = clause[1].endsWith("~")
                        ? value != null && value.toLowerCase(Locale.ROOT).contains(wanted)
                        : value != null && value.toLowerCase(Locale.ROOT).equals(wanted);
                matches &= clause[1].startsWith("!") != hit;
            }
            if (matches) {
                found.add(issue);
            }
        }
        Comparator<LocalState.Issue> comparator = (a, b) -> 0;
        for (String[] sort : order) {
            Comparator<LocalState.Issue> field = sort[0].equalsIgnoreCase("key")
                    ? Comparator.comparing((LocalState.Issue issue) -> issue.project)
                            .thenComparingInt(issue -> Integer.parseInt(issue.key.substring(issue.key.lastIndexOf('-') + 1)))
                    : Comparator.comparing((LocalState.Issue issue) -> value(issue, sort[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            comparator = comparator.thenComparing(sort[1].equals("DESC") ? field.reversed() : field);
        }
        found.sort(comparator);

        int startAt = request.has("startAt") ? request.get("startAt").getAsInt() : 0;
        int maxResults = request.has("maxResults") ? request.get("maxResults").getAsInt() : 50;
        List<String> wanted = new ArrayList<>();
        // Without fields in the request, each issue comes back with an empty fields object, unlike
        // Jira, which returns its navigable fields.
        if (request.has("fields")) {
            request.getAsJsonArray("fields").forEach(field -> wanted.add(field.getAsString()));
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (LocalState.Issue issue : found.subList(Math.min(startAt, found.size()), Math.min(startAt + maxResults, found.size()))) {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (String field : wanted) {
                if (!field.equals("id") && !field.equals("key")) {
                    fields.put(field, value(issue, servers.state.jiraFields.getOrDefault(field, field)));
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id(issue));
            json.put("key", issue.key);
            json.put("fields", fields);
            page.add(json);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("startAt", startAt);
        reply.put("maxResults", maxResults);
        reply.put("total", found.size());
        reply.put("issues", page);
        LocalServers.reply(exchange, 200, "application/json", new Gson().toJson(reply));
    }

    /** A field of the issue by its JQL name; custom fields by their names. */
    private static String value(LocalState.Issue issue, String field) {
        switch (field.toLowerCase(Locale.ROOT)) {
            case "project":
                return issue.project;
            case "key":
            case "issuekey":
                return issue.key;
            case "issuetype":
            case "type":
                return issue.type;
            case "summary":
                return issue.summary;
            case "description":
                return issue.description;
            case "created":
                return issue.created;
            case "updated":
                return issue.updated;
            default:
                for (Map.Entry<String, String> custom : issue.fields.entrySet()) {
                    if (custom.getKey().equalsIgnoreCase(field)) {
                        return custom.getValue();
                    }
                }
                return null;
        }
    }

    /** Reads "field op value (AND field op value)* (ORDER BY field [ASC|DESC] (, field [ASC|DESC])*)". */
    private static void parse(String jql, List<String[]> clauses, List<String[]> order) {
        List<String> tokens = new ArrayList<>();
        Matcher token = TOKEN.matcher(jql);
        int end = 0;
        while (token.lookingAt()) {
            tokens.add(token.group(1));
            end = token.end();
            token.region(end, jql.length());
        }
        if (!jql.substring(end).trim().isEmpty()) {
            throw new IllegalArgumentException("cannot read '" + jql.substring(end).trim() + "'");
        }
        int i = 0;
        while (i < tokens.size() && !tokens.get(i).equalsIgnoreCase("order")) {
            if (i + 2 >= tokens.size() || !tokens.get(i + 1).matches("!?[=~]")) {
                throw new IllegalArgumentException("expected a field, an operator and a value at '" + tokens.get(i) + "'");
            }
            clauses.add(new String[] {tokens.get(i), tokens.get(i + 1), unquote(tokens.get(i + 2))});
            i += 3;
            if (i < tokens.size() && tokens.get(i).equalsIgnoreCase("and")) {
                i++;
            } else if (i < tokens.size() && !tokens.get(i).equalsIgnoreCase("order")) {
                throw new IllegalArgumentException("expected AND or ORDER BY at '" + tokens.get(i) + "'");
            }
        }
        if (i < tokens.size()) {
            if (i + 2 >= tokens.size() || !tokens.get(i + 1).equalsIgnoreCase("by")) {
                throw new IllegalArgumentException("expected ORDER BY and a field");
            }
            for (i += 2; i < tokens.size(); i++) {
                String field = tokens.get(i);
                String direction = "ASC";
                if (i + 1 < tokens.size() && tokens.get(i + 1).matches("(?i)asc|desc")) {
                    direction = tokens.get(++i).toUpperCase(Locale.ROOT);
                }
                order.add(new String[] {field, direction});
                if (i + 1 < tokens.size() && !tokens.get(++i).equals(",")) {
                    throw new IllegalArgumentException("expected ',' at '" + tokens.get(i) + "'");
                }
            }
        }
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'')) {
            return value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
        }
        return value;
    }

    /** One part of a multipart/form-data body: its name, its file name (null for a field) and its bytes. */
    static final class Part {
        String name;
        String filename;
        byte[] content;
    }

    static List<Part> parts(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter may open the body without the line break before it
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            int headers = start + delimiter.length;
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            int next = content < 0 ? -1 : indexOf(body, delimiter, content + 4);
            if (next < 0) {
                break;
            }
            String header = new String(body, headers, content - headers, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = parameter(header, "name");
            part.filename = parameter(header, "filename");
            part.content = Arrays.copyOfRange(body, content + 4, next);
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }

    private static String parameter(String header, String name) {
        Matcher value = Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(header);
        return value.find() ? value.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
