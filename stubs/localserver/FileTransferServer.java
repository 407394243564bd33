/*
 * Stand-in for FFT's file transfer service (/datatransfer/proxy/datatransfer, SOAP with MTOM):
 * uploadBlock appends the attached bytes to the file kept under the request's transfer token,
 * transferValidation compares that file's size and MD5 with the ones the client names, and
 * downloadRequest sends a block of a kept file back as an attachment. Tokens are handed out by the
 * FFT operations that announce a transfer (preReturnJobRequest, initiateDiagnosticReportRequest);
 * a token nobody handed out is refused. Files are kept in memory.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FileTransferServer {

    public static final String PATH = "/datatransfer/proxy/datatransfer";

    /** The files by transfer token, as far as they have arrived. */
    public final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<>();

    public FileTransferServer(LocalServers servers) {
        servers.context(PATH, this::answer);
    }

    /** A new token under which an (empty) file will arrive. */
    public String newToken() {
        String token = UUID.randomUUID().toString();
        files.put(token, new ByteArrayOutputStream());
        return token;
    }

    /** A token under which those bytes are kept, for a file the server hands out. */
    public String keep(byte[] data) {
        String token = newToken();
        files.get(token).writeBytes(data);
        return token;
    }

    /** The bytes kept under that token; null for an unknown token. */
    public byte[] file(String token) {
        ByteArrayOutputStream file = token == null ? null : files.get(token);
        if (file == null) {
            return null;
        }
        synchronized (file) {
            return file.toByteArray();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // Bytes as ISO-8859-1 text keep their values one to one, so indexes found in the text hold for the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String element = Xml.bodyElement(text);
        String token = Xml.find(text, "uuid");
        ByteArrayOutputStream file = files.get(token);
        if (file == null) {
            LocalServers.reply(exchange, 500, "text/xml; charset=utf-8", Xml.soap11Fault("unknown transfer token " + token));
            return;
        }
        byte[] attachment = null;
        String response;
        synchronized (file) {
            if (element.equals("uploadBlock")) {
                byte[] block = attachment(text, contentType, Xml.find(text, "data"));
                if (block == null || block.length != Long.parseLong(Xml.find(text, "size"))) {
                    LocalServers.reply(exchange, 500, "text/xml; charset=utf-8", Xml.soap11Fault("block missing or not of the size named"));
                    return;
                }
                file.writeBytes(block);
                response = "<uploadBlockResponse><success>true</success><size>" + block.length + "</size></uploadBlockResponse>";
            } else if (element.equals("transferValidation")) {
                byte[] kept = file.toByteArray();
                boolean whole = kept.length == Long.parseLong(Xml.find(text, "fileSizeInBytes")) && md5(kept).equals(Xml.find(text, "md5Checksum"));
                response = "<transferValidationResponse><success>" + whole + "</success>" + (whole ? ""
                        : "<errorDescription>file differs: server size [" + kept.length + "]</errorDescription>") + "</transferValidationResponse>";
            } else if (element.equals("downloadRequest")) {
                byte[] kept = file.toByteArray();
                int offset = Integer.parseInt(Xml.find(text, "offset"));
                int end = (int) Math.min(kept.length, offset + Long.parseLong(Xml.find(text, "size")));
                attachment = Arrays.copyOfRange(kept, Math.min(offset, end), end);
                response = "<downloadResponse><success>" + (offset < kept.length) + "</success><size>" + attachment.length
                        + "</size><data><inc:Include href=\"cid:block\" xmlns:inc=\"http://www.w3.org/2004/08/xop/include\"/></data></downloadResponse>";
            } else {
                LocalServers.reply(exchange, 500, "text/xml; charset=utf-8", Xml.soap11Fault(element + " not served here"));
                return;
            }
        }
        replyMultipart(exchange, response, attachment);
    }

    /** The bytes of the MIME part that an xop:Include names by its Content-ID. */
    private static byte[] attachment(String text, String contentType, String include) {
        int href = include.indexOf("cid:");
        int boundaryAt = contentType.indexOf("boundary=");
        if (href < 0 || boundaryAt < 0) {
            return null;
        }
        String contentId = include.substring(href + 4, include.indexOf('"', href));
        String boundary = "--" + contentType.substring(boundaryAt + 9).split(";")[0].trim().replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("<" + contentId + ">")) {
                // The part's data ends with the line break before the next boundary.
                String data = part.substring(headersEnd + 4);
                data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String md5(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An MTOM reply: the SOAP envelope as the root part, then the attachment if there is one. */
    private static void replyMultipart(HttpExchange exchange, String response, byte[] attachment) throws IOException {
        String boundary = "uuid:" + UUID.randomUUID();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(("--" + boundary + "\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"text/xml\"\r\nContent-ID: <root.message>\r\n\r\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + response + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8));
        if (attachment != null) {
            body.writeBytes(("\r\n--" + boundary + "\r\nContent-Type: application/octet-stream\r\nContent-ID: <block>\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.writeBytes(attachment);
        }
        body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "multipart/related; type=\"application/xop+xml\"; boundary=\"" + boundary
                + "\"; start=\"<root.message>\"; start-info=\"text/xml\"");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }
}
