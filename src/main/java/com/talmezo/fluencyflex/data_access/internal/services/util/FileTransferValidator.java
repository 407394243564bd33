/*
 * Asks the file transfer server whether an uploaded file arrived intact and reports the outcome as
 * a ValidationResult. performValidationForFile reads the local file to get its length and a Base64
 * MD5 digest, then calls performValidation until one call succeeds, a failure cannot be retried,
 * or three calls have been made. performValidation posts a SOAP transferValidation request
 * carrying the size, checksum and upload token UUID. It splits a 200 multipart reply into parts
 * and hands the first XML part to parseResponseXML, which extracts the success flag and any byte
 * count quoted in error text. The HTTP status and exception type decide whether a failed attempt
 * may be retried.
 */
package com.talmezo.fluencyflex.data_access.internal.services.util;

import android.util.Base64;
import android.util.Pair;
import android.util.Xml;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.MultipartResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMultipartResponseParser;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileTransferValidator {

    /**
     * Outcome of one validation call: whether the server accepted the file, whether another
     * attempt may help, and the server's byte count, which stays -1 unless error text reported
     * one.
     */
    public static class ValidationResult {
        Boolean success;
        Boolean canRetry = false;
        int bytesOnServer = -1;

        public int getBytesOnServer() {
            return bytesOnServer;
        }

        public Boolean getCanRetry() {
            return canRetry;
        }

        public Boolean getSuccess() {
            return success;
        }

        /**
         * Private, so only the enclosing class creates results; every call here passes a non-null
         * success, which the retry loop unboxes.
         */
        private ValidationResult(Boolean success, Boolean canRetry, int bytesOnServer) {
            this.success = success;
            this.canRetry = canRetry;
            this.bytesOnServer = bytesOnServer;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(
            FileTransferValidator.class.getSimpleName());

    /**
     * Parse xml response for validation into a Pair of {result of validation, bytes on server}
     * @param multipartResponse - xml response
     * @return pair ({result of validation}, {bytes on server})
     * @throws IOException
     */
    private static Pair<Boolean, Integer> parseResponseXML(MultipartResponse multipartResponse)
            throws IOException {
        // Missing or empty data becomes an IOException, which performValidation catches and turns
        // into a retryable failure.
        if (multipartResponse.getData() == null ||
                multipartResponse.getData().length == 0) {
            throw new IOException("No response data");
        }
        boolean success = false;
        Integer bytesOnServer = -1;
        InputStream inputStream = new ByteArrayInputStream(multipartResponse.getData());
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // Advances to the root element so the loop below starts inside the document.
            parser.nextTag();
            Boolean errorFound = false;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // Boolean.valueOf yields true only for the text "true" in any letter case, so
                    // values such as "1" or "yes" count as false. The loop ends at the first
                    // success value, so text after it is never searched for a server size.
                    if (name.equals("success")) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            success = Boolean.valueOf(parser.getText());
                            break;
                        }
                    } else if (name.equals("errorDescription")) {
                        errorFound = true;
                    }
                }


                // Once the flag is set, every later text event is searched, not only the error
                // description. With "server size [1024]", bytesOnServer becomes 1024, and with several
                // matches the last one wins. Non-numeric text in the brackets throws
                // NumberFormatException out of this method.
                if (errorFound && parser.getEventType() == XmlPullParser.TEXT) {
                    String text = parser.getText();

                    String regex = "server size \\[(.*?)\\]";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(text);
                    while (matcher.find()) {
                        bytesOnServer = Integer.parseInt(matcher.group(1));
                        logger.info("Diag : validation result. Bytes on server - " + bytesOnServer);
                    }
                }
            }
        }  catch (XmlPullParserException e) {
            logger.error("XML parser error", e);
            throw new IOException(e);
        } finally {
            inputStream.close();
        }
        // With no success tag the pair is (false, -1), unless error text supplied a byte count.
        return new Pair<>(success, bytesOnServer);
    }

    /**
     * Communicate with server to validate file transfer.
     *
     * @param fileSize     - size of file
     * @param md5Checksum  - md5 checksum of the file
     * @param chunkHandlerUUID - uuid of the upload token
     * @return result of validation, whether it can be retried and bytes on server
     */
    public static ValidationResult performValidation(
            long fileSize,
            String md5Checksum,
            String chunkHandlerUUID
    ) {
        // Each value is appended as given; for example, a fileSize of 2048 becomes
        // <fileSizeInBytes>2048</fileSizeInBytes>.
        StringBuilder soapBody = new StringBuilder("<soapenv:Envelope"
                + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:cli=\"http://platform.medq.com/webservices/client\">")
                .append("<soapenv:Header />")
                .append("<soapenv:Body>")
                .append("<cli:transferValidation>")
                .append("<fileSizeInBytes>").append(fileSize).append("</fileSizeInBytes>")
                .append("<md5Checksum>").append(md5Checksum).append("</md5Checksum>")
                .append("<token>")
                .append("<uuid>").append(chunkHandlerUUID).append("</uuid>")
                .append("</token>")
                .append("</cli:transferValidation>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");

        HttpURLConnection validationConnection = null;
        try {
            URL transferURL = new URL(URLUtil.getFFTFileTransferURL());
            validationConnection = (HttpURLConnection) transferURL.openConnection();
            validationConnection.setDoOutput(true);
            // A chunk length of 0 lets HttpURLConnection choose its default chunk size, so the
            // body streams without a Content-Length header.
            validationConnection.setChunkedStreamingMode(0);
            validationConnection.setUseCaches(false);
            validationConnection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            // Connect and read timeouts are 60,000 ms each, and a timeout surfaces as
            // SocketTimeoutException, which yields a retryable result.
            validationConnection.setConnectTimeout(60 * 1000);
            validationConnection.setReadTimeout(60 * 1000);

            validationConnection.setRequestMethod("POST");


            OutputStream os = new BufferedOutputStream(validationConnection.getOutputStream());

            os.write(soapBody.toString().getBytes());
            os.flush();
            os.close();

            logger.info("Validation response code: " + validationConnection.getResponseCode()
                    + ", " + validationConnection.getResponseMessage());

            if (validationConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                validationConnection.getHeaderFields();
                // The multipart boundary is read from the Content-Type header and is needed to
                // split the body into parts.
                String boundary = SoapMultipartResponseParser.getBoundaryFromHeader(
                        validationConnection.getHeaderField("Content-Type"));

                InputStream responseStream = new BufferedInputStream(validationConnection.getInputStream());
                List<MultipartResponse> multipartResponses = SoapMultipartResponseParser.getMessageParts
                        (responseStream, boundary);
                responseStream.close();
                // Only the first XML part is used; if no part is XML, control falls through to the
                // final non-retryable failure.
                for (MultipartResponse multipartResponse : multipartResponses) {
                    if (multipartResponse.getContentType()
                            == MultipartResponse.ContentType.XML) {
                        // Parsing happens before logging, so a parse failure skips the log and
                        // ends in the IOException handler as a retryable failure.
                        Pair<Boolean, Integer> result = parseResponseXML(multipartResponse);

                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(new ByteArrayInputStream(multipartResponse.getData())));
                        String line;
                        do {
                            line = br.readLine();
                            if (line != null) {
                                sb.append(line);
                                sb.append("\n");
                            }

                        } while (line != null);

                        logger.info(sb.toString());
                        br.close();

                        // A parsed answer is never marked retryable, even when success is false.
                        return new ValidationResult(result.first, false, result.second);
                    }
                }

            } else if (validationConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                    || validationConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                return new ValidationResult(false, true, -1);
            } else if (validationConnection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // For a 500, the error body is logged line by line and the result is not
                // retryable. Because getErrorStream can return null, an empty byte stream is read
                // in that case.
                StringBuilder sb = new StringBuilder();

                InputStream errorStream = validationConnection.getErrorStream();
                InputStream stream = new BufferedInputStream(errorStream != null
                        ? errorStream : new ByteArrayInputStream(new byte[0]));
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                String line;
                do {
                    line = br.readLine();
                    if (line != null) {
                        sb.append(line);
                        sb.append("\n");
                    }

                } while (line != null);

                logger.error(sb.toString());
                stream.close();
                br.close();
                return new ValidationResult(false, false, -1);
            }

            // Any other status, or a 200 reply with no XML part, is a final, non-retryable
            // failure.
            return new ValidationResult(false, false, -1);
        } catch (MalformedURLException e) {
            // A bad URL is not retried, since a second attempt would build the same URL, while
            // timeouts and other I/O errors are retried.
            logger.error("FFT FT URL is bad", e);
            return new ValidationResult(false, false, -1);
        } catch (SocketTimeoutException e) {
            logger.error("Upload timed out", e);
            return new ValidationResult(false, true, -1);
        } catch (IOException e) {
            logger.error("IO Exception", e);
            return new ValidationResult(false, true, -1);
        } finally {
            // The disconnect runs on every path, including the early returns inside the try block.
            if (validationConnection != null) {
                validationConnection.disconnect();
            }
        }
    }


    /**
     * @param filePath  - path to file
     * @param chunkHandlerUUID - uuid of the upload token
     * @return result of the last validation attempt
     */
    public static ValidationResult performValidationForFile(String filePath,
                                                      String chunkHandlerUUID) {
        // Returned unchanged when the checksum cannot be computed, for example for a missing file,
        // so the caller gets a non-retryable failure without any server call.
        ValidationResult result = new ValidationResult(false, false, -1);
        File file = new File(filePath);
        // file.length() is 0 for a missing file, but that case never reaches the server because
        // opening the stream throws first and the checksum stays null.
        long fileLength = file.length();
        String md5Checksum = null;

        InputStream inputStream = null;
        try {
            final MessageDigest md5Digester = MessageDigest
                    .getInstance("MD5");

            inputStream = new BufferedInputStream(new FileInputStream(file));
            // The file is hashed in 8192-byte blocks; a 20000-byte file takes reads of 8192, 8192
            // and 3616 bytes before read returns -1.
            byte[] data = new byte[8192];
            int count;
            while ((count = inputStream.read(data)) > 0)
                md5Digester.update(data, 0, count);

            final byte[] digest = md5Digester.digest();

            // NO_WRAP keeps the 16-byte digest as one 24-character Base64 string with no line
            // break, ready to embed in the XML body.
            md5Checksum = Base64.encodeToString(digest, Base64.NO_WRAP);


        } catch (FileNotFoundException e) {
            logger.error("File " + filePath + " was not found", e);
        } catch (IOException e) {
            logger.error("Error while reading file", e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Can't do MD5", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        if (md5Checksum != null) {
            // i counts the calls already made. The first call runs with i=0, then ++i gives 1 and
            // 2, which pass the test, and 3 ends the loop, so at most three calls are made.
            int i = 0;
            do {
                logger.info("Validating " + filePath);
                result = performValidation(fileLength, md5Checksum, chunkHandlerUUID);
                logger.info("Result of validation " + filePath + " = " + result.getSuccess());
                // The loop stops early on success or on a non-retryable failure, and result keeps
                // the last attempt's values.
                if (result.getSuccess()) {
                    break;
                } else if (!result.getCanRetry()) {
                    break;
                }
            } while (++i <= 2);
        }

        return result;
    }
}
