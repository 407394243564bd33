/*
 * Stand-in for the app's secured messaging service: its REST service (a user's unreceived messages,
 * user details and search, attachment upload and download) and its SignalR 2 hub FreedomHub
 * (negotiate, a WebSocket connection, start; the hub methods register, sendMessage and receiptAck;
 * the client method receiveMessage). Every call carries, Base64 in the header SAMLTOKEN, a
 * relying-party token the federation stand-in (Identity) issued for the messaging relying party;
 * its subject is the caller. A message goes at once to its recipients' registered hub connections
 * and stays unreceived for each recipient until that recipient acknowledges it. Messages and
 * attachments are kept in LocalState; the WebSocket connections are served on a port of their own,
 * which negotiate names (WebSocketServerUrl).
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class MessagingServer {

    /** A message sent through the hub. */
    public static class Message {
        public String id;
        public String conversationId;
        public String sender;
        public List<String> recipients = new ArrayList<>();
        public String text;
        public long sentAt;
        /** FileId and FileName of each attachment. */
        public List<Map<String, String>> attachments = new ArrayList<>();
        /** The recipients that acknowledged it. */
        public final Set<String> receivedBy = ConcurrentHashMap.newKeySet();
    }

    /** An uploaded file. */
    public static class Attachment {
        public String id;
        public String owner;
        public String fileName;
        public byte[] data;
        /** The users that downloaded it, once per download. */
        public final List<String> downloadedBy = new CopyOnWriteArrayList<>();
    }

    /** One client of the hub, from negotiate until its WebSocket closes. */
    private static class Connection {
        final String id = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString();
        final String user;
        final AtomicLong cursor = new AtomicLong();
        volatile WebSocket socket;
        volatile boolean registered;

        Connection(String user) {
            this.user = user;
        }
    }

    private static final String HUB = "FreedomHub";
    private static final Pattern ASSERTION_ID = Pattern.compile("AssertionID=\"([^\"]*)\"");
    private static final String JSON = "application/json; charset=utf-8";

    private final LocalServers servers;
    private final Gson gson = new Gson();
    /** Hub connections by connection token. */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final CountDownLatch socketsBound = new CountDownLatch(1);
    private final WebSocketServer sockets;

    private MessagingServer(LocalServers servers) {
        this.servers = servers;
        sockets = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                opened(socket, handshake);
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                Connection connection = socket.getAttachment();
                if (connection != null) {
                    connections.remove(connection.token);
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                socket.send(hubCall(socket.getAttachment(), text));
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
            }

            @Override
            public void onStart() {
                socketsBound.countDown();
            }
        };
        // A daemon thread (its workers inherit that), so the servers never keep a process alive.
        Thread thread = new Thread(sockets, "messaging-hub");
        thread.setDaemon(true);
        thread.start();
    }

    public static void register(LocalServers servers) {
        MessagingServer messaging = new MessagingServer(servers);
        servers.context("/messaging/api", messaging::rest);
        servers.context("/messaging/signalr", messaging::hub);
    }

    /** The relying party whose tokens this service accepts, as the app names it in region LOCAL. */
    private String relyingParty() {
        return servers.url() + "/messaging";
    }

    /** The user a SAMLTOKEN header value names: a token the federation provider issued for this relying party; else null. */
    private String user(String samlToken) {
        if (samlToken == null) {
            return null;
        }
        String assertion;
        try {
            assertion = new String(Base64.getDecoder().decode(samlToken.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Matcher id = ASSERTION_ID.matcher(assertion);
        String subject = Xml.find(assertion, "NameIdentifier");
        if (!id.find() || !subject.equals(servers.state.issuedTokens.get(id.group(1)))
                || !Xml.unescape(Xml.find(assertion, "Audience")).equals(relyingParty())) {
            return null;
        }
        return Xml.unescape(subject);
    }

    // ---- REST

    private void rest(HttpExchange exchange) throws IOException {
        String user = user(exchange.getRequestHeaders().getFirst("SAMLTOKEN"));
        if (user == null) {
            LocalServers.reply(exchange, 401, JSON, "{\"Message\":\"Authorization has been denied for this request.\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/messaging/api".length()).replaceAll("/+$", "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET /UserMessages/UnreceivedMessages":
                List<Map<String, Object>> unreceived = new ArrayList<>();
                for (Message message : servers.state.messages) {
                    if (message.recipients.contains(user) && !message.receivedBy.contains(user)) {
                        unreceived.add(payload(message));
                    }
                }
                LocalServers.reply(exchange, 200, JSON, gson.toJson(unreceived));
                break;
            case "POST /Userinfo/UserInfo":
                List<Map<String, String>> found = new ArrayList<>();
                for (JsonElement name : JsonParser.parseString(LocalServers.body(exchange)).getAsJsonObject().getAsJsonArray("Usernames")) {
                    LocalState.User known = servers.state.user(name.getAsString());
                    if (known != null) {
                        found.add(userInfo(known));
                    }
                }
                LocalServers.reply(exchange, 200, JSON, gson.toJson(found));
                break;
            case "POST /UserStore/Search":
                String text = JsonParser.parseString(LocalServers.body(exchange)).getAsJsonObject().get("Username").getAsString().toLowerCase(Locale.ROOT);
                List<Map<String, String>> matches = new ArrayList<>();
                for (LocalState.User known : servers.state.users) {
                    if (!text.isEmpty() && (known.name + " " + known.firstName + " " + known.lastName).toLowerCase(Locale.ROOT).contains(text)) {
                        matches.add(userInfo(known));
                    }
                }
                LocalServers.reply(exchange, 200, JSON, gson.toJson(matches));
                break;
            case "POST /Attachments/Upload":
                Attachment upload = filePart(exchange, "image");
                if (upload == null) {
                    LocalServers.reply(exchange, 400, JSON, "{\"Message\":\"No image part\"}");
                    return;
                }
                upload.id = UUID.randomUUID().toString();
                upload.owner = user;
                servers.state.attachments.put(upload.id, upload);
                LocalServers.reply(exchange, 200, "text/plain; charset=utf-8", upload.id);
                break;
            case "GET /Attachments/Download":
                Attachment download = downloadable(user, query.get("messageId"), query.get("fileId"));
                if (download == null) {
                    LocalServers.reply(exchange, 404, JSON, "{\"Message\":\"No such attachment\"}");
                    return;
                }
                download.downloadedBy.add(user);
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, download.data.length == 0 ? -1 : download.data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(download.data);
                }
                break;
            default:
                LocalServers.reply(exchange, 404, JSON, "{\"Message\":\"No HTTP resource was found that matches the request URI.\"}");
        }
    }

    private Map<String, String> userInfo(LocalState.User user) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("Username", user.name);
        info.put("Firstname", user.firstName);
        info.put("Lastname", user.lastName);
        info.put("Status", online(user.name) ? "Online" : "Offline");
        return info;
    }

    private boolean online(String user) {
        for (Connection connection : connections.values()) {
            if (connection.registered && connection.user.equals(user)) {
                return true;
            }
        }
        return false;
    }

    /** An attachment of that message, if the user sent or received the message. */
    private Attachment downloadable(String user, String messageId, String fileId) {
        for (Message message : servers.state.messages) {
            if (message.id.equals(messageId) && (message.sender.equals(user) || message.recipients.contains(user))) {
                for (Map<String, String> attachment : message.attachments) {
                    if (attachment.get("FileId").equals(fileId)) {
                        return servers.state.attachments.get(fileId);
                    }
                }
            }
        }
        return null;
    }

    /** The named file part of a multipart/form-data request, as an attachment without id and owner. */
    private static Attachment filePart(HttpExchange exchange, String name) throws IOException {
        for (Jira.Part part : Jira.parts(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes())) {
            if (name.equals(part.name)) {
                Attachment attachment = new Attachment();
                attachment.fileName = part.filename != null ? part.filename : name;
                attachment.data = part.content;
                return attachment;
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A message as the hub pushes it and the REST service lists it. */
    private Map<String, Object> payload(Message message) {
        LocalState.User sender = servers.state.user(message.sender);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("MessageId", message.id);
        payload.put("ConversationId", message.conversationId);
        payload.put("Sender", message.sender);
        payload.put("SenderDetails", Map.of("FirstName", sender.firstName, "LastName", sender.lastName));
        payload.put("RecipientUsers", message.recipients);
        payload.put("RecipientGroups", List.of());
        payload.put("IsGroupMessage", message.recipients.size() > 1);
        payload.put("Extensions", List.of(Map.of("Key", "Message", "Value", message.text)));
        payload.put("Attachments", message.attachments);
        payload.put("MessageSentDateTime", utc.format(new Date(message.sentAt)));
        return payload;
    }

    // ---- SignalR hub

    /** negotiate, start and abort; the transport itself is the WebSocket. */
    private void hub(HttpExchange exchange) throws IOException {
        String user = user(exchange.getRequestHeaders().getFirst("SAMLTOKEN"));
        if (user == null) {
            LocalServers.reply(exchange, 401, JSON, "{\"Message\":\"Unauthorized\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (action.equals("negotiate")) {
            Connection connection = new Connection(user);
            connections.put(connection.token, connection);
            Map<String, Object> negotiation = new LinkedHashMap<>();
            negotiation.put("Url", path.substring(0, path.length() - "/negotiate".length()));
            negotiation.put("ConnectionToken", connection.token);
            negotiation.put("ConnectionId", connection.id);
            negotiation.put("KeepAliveTimeout", 20.0);
            negotiation.put("DisconnectTimeout", 30.0);
            negotiation.put("ConnectionTimeout", 110.0);
            negotiation.put("TryWebSockets", true);
            negotiation.put("ProtocolVersion", query.getOrDefault("clientProtocol", "1.5"));
            negotiation.put("TransportConnectTimeout", 5.0);
            negotiation.put("LongPollDelay", 0.0);
            negotiation.put("WebSocketServerUrl", "ws://127.0.0.1:" + socketPort());
            LocalServers.reply(exchange, 200, JSON, gson.toJson(negotiation));
            return;
        }
        Connection connection = connections.get(query.getOrDefault("connectionToken", ""));
        if (connection == null || !connection.user.equals(user)) {
            LocalServers.reply(exchange, 400, JSON, "{\"Message\":\"Unrecognized user identity\"}");
        } else if (action.equals("start")) {
            LocalServers.reply(exchange, 200, JSON, "{\"Response\":\"started\"}");
        } else if (action.equals("abort")) {
            connections.remove(connection.token);
            if (connection.socket != null) {
                connection.socket.close();
            }
            LocalServers.reply(exchange, 200, JSON, "");
        } else {
            // SignalR 2 can also carry a connection over HTTP transports (server-sent events, long
            // polling, forever frame) through connect, send, poll and reconnect requests. This
            // stub serves none of them and answers every action but start and abort with 400, so a
            // client must use the WebSocket.
            LocalServers.reply(exchange, 400, JSON, "{\"Message\":\"Only the webSockets transport is served\"}");
        }
    }

    private int socketPort() throws IOException {
        try {
            if (socketsBound.await(10, TimeUnit.SECONDS)) {
                return sockets.getPort();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new IOException("The hub's WebSocket server did not start");
    }

    /** A WebSocket to .../connect with the token of a negotiated connection and the same user's SAMLTOKEN. */
    private void opened(WebSocket socket, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        int question = resource.indexOf('?');
        Connection connection = question < 0 ? null : connections.get(query(resource.substring(question + 1)).getOrDefault("connectionToken", ""));
        // SignalR 2 also accepts a WebSocket to .../reconnect for a connection that lost its
        // socket. This stub takes only .../connect, and only once per negotiated connection,
        // because closing the socket removes the connection; a client that loses its socket must
        // negotiate again.
        if (connection == null || !resource.substring(0, question).endsWith("/connect") || connection.socket != null
                || !connection.user.equals(user(handshake.getFieldValue("SAMLTOKEN")))) {
            socket.close(CloseFrame.POLICY_VALIDATION, "Unrecognized connection");
            return;
        }
        socket.setAttachment(connection);
        connection.socket = socket;
        socket.send("{\"C\":\"" + connection.cursor.incrementAndGet() + "\",\"S\":1,\"M\":[]}");
    }

    /** Answers one hub call {H, M, A, I} with {I, R} or {I, E}. */
    private String hubCall(Connection connection, String text) {
        JsonObject call = JsonParser.parseString(text).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.add("I", call.get("I"));
        JsonArray args = call.has("A") ? call.getAsJsonArray("A") : new JsonArray();
        String method = call.get("M").getAsString().toLowerCase(Locale.ROOT);
        if (!HUB.equalsIgnoreCase(call.get("H").getAsString())) {
            reply.addProperty("E", "'" + call.get("H").getAsString() + "' Hub could not be resolved.");
        } else if (method.equals("register") && args.size() == 1) {
            connection.registered = true;
            reply.add("R", status(null, Map.of("UserName", connection.user)));
        } else if (method.equals("sendmessage") && args.size() == 1 && args.get(0).isJsonObject()) {
            reply.add("R", send(connection, args.get(0).getAsJsonObject()));
        } else if (method.equals("receiptack") && args.size() == 1 && args.get(0).isJsonObject()) {
            reply.add("R", acknowledge(connection, args.get(0).getAsJsonObject()));
        } else {
            reply.addProperty("E", "'" + call.get("M").getAsString() + "' method could not be resolved.");
        }
        return reply.toString();
    }

    /** {Status, ErrorMessage, Data}: an error message makes Status false. */
    private JsonElement status(String error, Object data) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("Status", error == null);
        status.put("ErrorMessage", error);
        status.put("Data", data);
        return gson.toJsonTree(status);
    }

    private JsonElement send(Connection connection, JsonObject request) {
        if (!connection.registered) {
            return status("Not registered", null);
        }
        Message message = new Message();
        if (request.has("RecipientUsers") && request.get("RecipientUsers").isJsonArray()) {
            for (JsonElement recipient : request.getAsJsonArray("RecipientUsers")) {
                if (servers.state.user(recipient.getAsString()) == null) {
                    return status("Unknown user " + recipient.getAsString(), null);
                }
                message.recipients.add(recipient.getAsString());
            }
        }
        if (message.recipients.isEmpty()) {
            return status("No recipients", null);
        }
        if (request.has("Attachments") && request.get("Attachments").isJsonArray()) {
            for (JsonElement element : request.getAsJsonArray("Attachments")) {
                Attachment attachment = servers.state.attachments.get(element.getAsJsonObject().get("FileId").getAsString());
                if (attachment == null || !attachment.owner.equals(connection.user)) {
                    return status("Unknown attachment " + element.getAsJsonObject().get("FileId").getAsString(), null);
                }
                message.attachments.add(Map.of("FileId", attachment.id, "FileName", attachment.fileName));
            }
        }
        message.id = UUID.randomUUID().toString();
        JsonElement conversation = request.get("ConversationId");
        message.conversationId = conversation == null || conversation.isJsonNull() ? UUID.randomUUID().toString() : conversation.getAsString();
        message.sender = connection.user;
        message.text = "";
        for (JsonElement extension : request.has("Extensions") ? request.getAsJsonArray("Extensions") : new JsonArray()) {
            JsonObject entry = extension.getAsJsonObject();
            if ("Message".equals(entry.get("Key").getAsString()) && entry.has("Value") && !entry.get("Value").isJsonNull()) {
                message.text = entry.get("Value").getAsString();
            }
        }
        message.sentAt = System.currentTimeMillis();
        servers.state.messages.add(message);

        int reached = 0;
        for (String recipient : message.recipients) {
            boolean delivered = false;
            for (Connection other : connections.values()) {
                if (other.registered && other.socket != null && other.user.equals(recipient)) {
                    JsonObject push = new JsonObject();
                    push.addProperty("C", Long.toString(other.cursor.incrementAndGet()));
                    JsonObject invocation = new JsonObject();
                    invocation.addProperty("H", HUB);
                    invocation.addProperty("M", "receiveMessage");
                    JsonArray pushed = new JsonArray();
                    pushed.add(gson.toJsonTree(payload(message)));
                    invocation.add("A", pushed);
                    JsonArray invocations = new JsonArray();
                    invocations.add(invocation);
                    push.add("M", invocations);
                    other.socket.send(push.toString());
                    delivered = true;
                }
            }
            reached += delivered ? 1 : 0;
        }
        return status(null, Map.of("MessageId", message.id, "ConversationId", message.conversationId,
                "Result", reached == message.recipients.size() ? "Delivered" : "Stored"));
    }

    private JsonElement acknowledge(Connection connection, JsonObject ack) {
        String messageId = ack.has("MessageId") && !ack.get("MessageId").isJsonNull() ? ack.get("MessageId").getAsString() : "";
        String conversationId = ack.has("ConversationId") && !ack.get("ConversationId").isJsonNull() ? ack.get("ConversationId").getAsString() : "";
        for (Message message : servers.state.messages) {
            if (message.id.equals(messageId) && message.conversationId.equals(conversationId) && message.recipients.contains(connection.user)) {
                message.receivedBy.add(connection.user);
                return status(null, null);
            }
        }
        return status("Unknown message " + messageId, null);
    }
}
