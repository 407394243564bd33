/*
 * Splits a multipart SOAP reply into typed parts. A caller first gets the body through
 * getDecodedBody, which undoes gzip or deflate, and gets the boundary through
 * getBoundaryFromHeader. getMessageParts then cuts the byte stream at each occurrence of "--" plus
 * that boundary. It reads each part's leading header lines with getNextLine and
 * parseContentMetadata to set the part's content type and content ID. Only parts whose headers
 * name a content type are returned, each carrying the bytes after its blank header line as its
 * data.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.google.common.primitives.Bytes;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.MultipartResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapMultipartResponseParser {
    private final static Logger logger = LoggerFactory.getLogger(SoapMultipartResponseParser.class.getSimpleName());

    /**
     * The reply body with the compression asked for in Accept-Encoding undone, because setting that
     * header by hand turns off the connection's own decompression.
     */
    public static InputStream getDecodedBody(HttpURLConnection connection) throws IOException {
        InputStream body = connection.getInputStream();
        // A missing Content-Encoding header gives null, which matches neither name, so the raw
        // stream is returned. Any other encoding is also passed through untouched.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            return new GZIPInputStream(body);
        } else if ("deflate".equalsIgnoreCase(connection.getContentEncoding())) {
            return new InflaterInputStream(body);
        }
        return body;
    }

    /**
     * Reads the boundary parameter from a header split on ";". Surrounding quotes are stripped, so
     * boundary="abc" gives abc. A quoted value needs more than two characters.
     * Returns null when no such parameter matches.
     */
    public static String getBoundaryFromHeader(String headerString) {
        String boundary = null;

        String[] headerParameters = headerString.split(";");
        for(String value : headerParameters) {
            value = value.trim();

            // The limit of 2 keeps any further "=" inside the value. The name must be exactly
            // "boundary": the match is case-sensitive and only the whole parameter was trimmed, so
            // "boundary = x" gives the name "boundary " and is skipped.
            String[] pair = value.split("=", 2);
            if(pair.length == 2) {
                if(pair[0].equals("boundary")) {
                    // Make sure there is something between the quotes
                    if (pair[1].length() > 2 && pair[1].startsWith("\"") && pair[1].endsWith("\"")) {
                        boundary = pair[1].substring(1, pair[1].length() - 1);
                        break;
                    } else if (!pair[1].startsWith("\"") && pair[1].length() > 0) {
                        boundary = pair[1];
                        break;
                    }
                }
            }
        }

        return boundary;
    }

    public static List<MultipartResponse> getMessageParts(InputStream wsResponseStream, String boundaryText) {
        // Encoded with the platform default charset, unlike the UTF-8 used for the header lines
        // below.
        byte[] boundary = ("--" + boundaryText).getBytes();

        byte[] buffer = new byte[4096];
        // extra holds every byte read but not yet consumed, so a boundary split across two
        // 4096-byte reads is still found once the next read is appended.
        byte[] extra = null;
        int bytesRead;
        int startIndex;
        byte[] subBuffer = null;
        List<byte[]> byteChunks = new ArrayList<>();
        List<MultipartResponse> responseBody = new ArrayList<>();
        // False while the parser is looking for the boundary that opens a part; true once that
        // boundary has been consumed, so the next boundary found closes the part.
        boolean handlingHeader = false;

        try {
            // After the stream ends, read keeps returning -1, and the loop goes on only while the
            // leftover bytes are longer than the boundary, so boundaries already buffered are
            // still handled. A final "--" after the closing boundary is too short to continue the
            // loop.
            while ((bytesRead = wsResponseStream.read(buffer)) != -1 || (extra != null && extra.length > boundary.length)) {
                if (bytesRead > 0) {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    if (extra != null) {
                        byteStream.write(extra);
                    }

                    byteStream.write(buffer, 0, bytesRead);
                    extra = byteStream.toByteArray();
                }

                if (extra != null) {
                    startIndex = Bytes.indexOf(extra, boundary);

                    if (startIndex != -1) {
                        if (!handlingHeader) {
                            // Opening boundary: skip past it so the kept remainder starts with the
                            // part's CRLF and headers.
                            startIndex += boundary.length;
                        }

                        // Also need to get rid of \r\n
                        if (handlingHeader) {
                            // Closing boundary: the part is the bytes from 2 up to startIndex - 2,
                            // which drops the CRLF after the opening boundary and the CRLF before
                            // this one. Example with boundary text b1: after "--b1" is skipped,
                            // the buffer is "\r\nContent-Type: text/xml\r\n\r\n<x/>\r\n--b1--",
                            // "--b1" is found at 34, and the part is the 30 bytes "Content-Type:
                            // text/xml\r\n\r\n<x/>".
                            subBuffer = new byte[startIndex - 4];
                            System.arraycopy(extra, 2, subBuffer, 0, subBuffer.length);
                            byteChunks.add(subBuffer);
                        }

                        // startIndex was not advanced for a closing boundary, so the remainder
                        // starts with that same boundary, and the next pass treats it as the
                        // opening boundary of the following part. In the example the remainder is
                        // "--b1--"; its leading "--b1" is then skipped, leaving "--".
                        subBuffer = new byte[extra.length - startIndex];

                        if (subBuffer.length > 0) {
                            System.arraycopy(extra, startIndex, subBuffer, 0, subBuffer.length);
                            extra = subBuffer;
                        }
                        else {
                            // Nothing is left after the cut, so the next pass needs a fresh read
                            // before searching again.
                            extra = null;
                        }

                        handlingHeader = !handlingHeader;
                    } else if (bytesRead == -1) {
                        // No boundary remains in the buffer and the stream is over, so the
                        // trailing bytes are discarded.
                        break;
                    }
                }
            }

            for (byte[] value : byteChunks) {
                MultipartResponse responsePart = new MultipartResponse();
                responsePart.setContentType(MultipartResponse.ContentType.Unknown);

                String line;
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(value);

                // At most four header lines are read. A blank line ends the headers and is
                // consumed, so what remains in the stream is the part's body; a fifth header line
                // or later stays in the body.
                for (int i = 0; i < 4; i++) {
                    line = getNextLine(byteArrayInputStream);
                    if(line != null && (line = line.trim()).length() > 0) {
                        parseContentMetadata(line, responsePart);
                    } else {
                        break;
                    }
                }

                // Parts with no Content-Type header keep the Unknown type and are dropped.
                if(responsePart.getContentType() != MultipartResponse.ContentType.Unknown) {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    for(int val; (val = byteArrayInputStream.read()) != -1;) {
                        byteStream.write(val);
                    }
                    responsePart.setData(byteStream.toByteArray());
                    responseBody.add(responsePart);
                }
            }
        }
        catch (IOException ex) {
            // Parts are only added after the read loop finishes, so an IOException while reading
            // the stream returns an empty list.
            logger.error("Error while parsing multipart SOAP response", ex);
        }

        return responseBody;
    }

    /**
     * Returns the bytes up to and including the next LF (10), decoded as UTF-8, so the line keeps
     * its CR and LF for the caller to trim. Returns null only when the stream is already at its
     * end.
     */
    private static String getNextLine(InputStream inputStream) throws IOException {
        ByteArrayOutputStream lineStream = new ByteArrayOutputStream();
        for(int read; (read = inputStream.read()) != -1;) {
            lineStream.write(read);

            // Break on line delimiter
            if(read == 10) {
                break;
            }
        }

        if(lineStream.toByteArray().length == 0) {
            return null;
        } else {
            return new String(lineStream.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Splits on every colon, so only the text between the first and second colon is used as the
     * value. A Content-Type whose value contains XML in any case, such as "application/xop+xml",
     * sets XML; any other Content-Type sets Binary. Lines without a colon, and other header names,
     * are ignored.
     */
    private static void parseContentMetadata(String headerLine, MultipartResponse responseMessage) {
        // Parse out the Content Type
        String[] parameters = headerLine.split(":");
        if(parameters.length < 2) {
            return;
        }
        if(parameters[0].trim().equalsIgnoreCase("content-type")) {
            if(parameters[1].toUpperCase().contains("XML")) {
                responseMessage.setContentType(MultipartResponse.ContentType.XML);
            } else {
                responseMessage.setContentType(MultipartResponse.ContentType.Binary);
            }
        } else if(parameters[0].trim().equalsIgnoreCase("content-id")) {
            responseMessage.setContentId(parameters[1].trim());
        }
    }
}
