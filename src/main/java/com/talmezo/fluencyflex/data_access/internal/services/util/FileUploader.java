/*
 * Uploads local files in chunks as SOAP multipart/related (XOP-style) POSTs, and separately posts
 * whole disaster-recovery files as OkHttp form data. uploadFile reads a file from a resume offset
 * kept per transfer token, hands each chunk to uploadData, and advances by the byte count that
 * parseResponseXML pulls from the server's XML reply. The static filesUploaded map is the state
 * they share: uploadChunkedFile seeds it from the diagnostics record, uploadFile reads it on entry
 * and writes it back in its finally block. Progress and completion go to an rx Observer; failures
 * are reported only through return values.
 */
package com.talmezo.fluencyflex.data_access.internal.services.util;

import android.util.Xml;

import com.google.gson.Gson;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.DiagnosticsUpload;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.MultipartResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMultipartResponseParser;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileUploader {

    private static final Logger logger = LoggerFactory.getLogger(FileUploader.class.getSimpleName());
    /**
     * Bytes confirmed per transfer token; uploadFile starts from this offset and stores its
     * running total back here whether the upload succeeds, fails or throws.
     */
    private static Map<String, Long> filesUploaded = new HashMap<>();
    /**
     * Outcome of one chunk POST: success comes with a positive bytesUploaded, and canRetry marks
     * timeouts or replies that gave no accepted byte count; the private constructor means only
     * FileUploader builds these.
     */
    public static class UploadResult
    {
        Boolean success = false;
        Boolean canRetry = false;
        Long bytesUploaded = 0L;

        public Long getBytesUploaded() {
            return bytesUploaded;
        }

        public Boolean getCanRetry() {
            return canRetry;
        }

        public Boolean getSuccess() {
            return success;
        }

        private UploadResult(Boolean success, Boolean canRetry, Long bytesUploaded)
        {
            this.success = success;
            this.canRetry = canRetry;
            this.bytesUploaded = bytesUploaded;
        }
    }

    /**
     * Returns the server's size value only when success is true, otherwise 0; for example, success
     * true and size 4096 gives 4096, while success false with size 4096 gives 0. Empty data or
     * malformed XML becomes an IOException.
     */
    private static long parseResponseXML(MultipartResponse response) throws IOException
    {
        if(response.getData() == null || response.getData().length == 0)
            throw new IOException("No response data");
        InputStream data = new ByteArrayInputStream(response.getData());

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(data, null);
            // Moves onto the root start tag so the loop below walks the elements inside it.
            parser.nextTag();
            boolean success = false;
            long bytesUploaded = 0;

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if (name.equals("size")) {
                    if(parser.next() == XmlPullParser.TEXT)
                    {
                        // Once both values are known the scan stops early; otherwise nextTag steps
                        // past this element's end tag.
                        bytesUploaded = Long.valueOf(parser.getText());
                        if(success)
                            break;
                        parser.nextTag();
                    }
                }

                else if (name.equals("success")) {
                    if(parser.next() == XmlPullParser.TEXT)
                    {
                        // Breaks only if a positive size was already seen, so when success comes
                        // first the loop goes on to find size.
                        success = Boolean.valueOf(parser.getText());
                        if(bytesUploaded > 0)
                            break;
                        parser.nextTag();
                    }
                }
            }

            return success ? bytesUploaded : 0;
        } catch (XmlPullParserException e) {
            logger.error("XML parser error", e);
            throw new IOException(e);
        }
        finally {
            // Closes the in-memory stream on every path, including the parser-error rethrow.
            data.close();
        }
    }

    /**
     * Overwrites any map entry for this token with the count from diagnosticsUpload, so the upload
     * resumes at that byte instead of at an offset left by an earlier call.
     */
    public static boolean uploadChunkedFile(String filePath, String transferToken, int chunkSize,  final Observer<Integer> fileUploadProgressListener, DiagnosticsUpload diagnosticsUpload) {
        filesUploaded.put(transferToken, diagnosticsUpload.getBytesUploaded());
        return FileUploader.uploadFile(filePath, transferToken, chunkSize, fileUploadProgressListener, diagnosticsUpload);
    }

    /**
     * Posts the whole byte array as the form part drfile, named fileName plus .es, together with
     * adtInfo, to the disaster-recovery host from preferences. Returns true only when the JSON
     * reply's statusCode equals the string "200"; IOExceptions from the call itself propagate to
     * the caller.
     */
    public static boolean uploadDRFile(byte[] fileData, String fileName,String adtInfo) throws java.io.IOException {
        logger.debug("uploadDRFile:"+fileName);
        URL url = new URL("https://" + DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getDisasterRecoveryModeURL() + "/FM2FVMDRService/ws/sendDRFiles");
        logger.debug("url to upload:" + DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getDisasterRecoveryModeURL());

        /*
            Build the multipart form data: drFile, adtInfo.
         */
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("drfile", fileName+".es", RequestBody.create(MediaType.parse("application/octet-stream"), fileData))
                .addFormDataPart("adtInfo",adtInfo)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            // Reads the whole body into a string, which consumes the response body.
            String responseString = response.body().string();
            logger.info("response from dr service for fileName:"+fileName+" "+responseString);
              try
                {
                    // A reply that is empty, is not JSON or lacks statusCode throws inside this
                    // try (a missing key makes the equals call fail), and every such case returns
                    // false.
                    Map<?, ?> responseFromDR = new Gson().fromJson(responseString, HashMap.class);
                    return responseFromDR.get("statusCode").equals("200");
                } catch(Exception e){
                    logger.error("Error in parsing DR Service response", e);
                    if(response!=null) {
                        try{
                            response.body().close();
                        }catch(Exception closeException){}
                    }
                    return false;
              }
        }
        // Non-2xx replies are closed without reading the body and reported as false.
        response.close();
        logger.debug("returned false");
        return false;
    }


    /**
     * Sends one chunk as a two-part multipart/related body: a SOAP uploadBlock envelope whose data
     * element points by cid to the second, binary part holding the chunk. Status 200 with a
     * positive confirmed size gives success; 200 without one, 408, 504 and socket timeouts are
     * retryable; 500, other codes, a bad URL and other IO errors are not.
     */
    public static UploadResult uploadData(byte[] fileData, String transferToken) {
        // A random boundary per request makes it unlikely to occur inside the chunk bytes; the
        // same string is declared in the Content-Type header below, and each delimiter line is
        // "--" followed by it.
        String boundaryString = "--FluencyMobileMIME_PART_"+ UUID.randomUUID().toString();
        // The Include href and the binary part's Content-ID must carry this same value so the
        // server can join the envelope to the attachment.
        String attachmentID = "http://www.vendor.example/"+UUID.randomUUID().toString();

        // The size element carries the chunk length, and the token goes through escapeXml before
        // it is placed inside uuid.
        StringBuilder soap_header = new StringBuilder("\r\n").append("--").append(boundaryString).append("\r\n")
                .append("Content-Type: application/xop+xml; charset=UTF-8; type=\"text/xml\"").append("\r\n")
                .append("Content-Transfer-Encoding: 8bit").append("\r\n")
                .append("Content-ID: <").append("rootflex@vendor.example").append(">").append("\r\n")
                .append("\r\n")
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cli=\"http://platform.vendor.example/webservices/client\">").append("")
                .append("<soapenv:Header/>").append("")
                .append("<soapenv:Body>").append("")
                .append("<cli:uploadBlock>").append("")
                .append("<data>").append("")
                .append("<inc:Include href=\"cid:").append(attachmentID).append("\" xmlns:inc=\"http://www.w3.org/2004/08/xop/include\"/>").append("")
                .append("</data>").append("")
                .append("<size>").append(fileData.length).append("</size>").append("")
                .append("<token>").append("")
                .append("<uuid>").append(escapeXml(transferToken)).append("</uuid>").append("")
                .append("</token>").append("")
                .append("</cli:uploadBlock>").append("")
                .append("</soapenv:Body>").append("")
                .append("</soapenv:Envelope>").append("")
                .append("\r\n").append("\r\n").append("--").append(boundaryString).append("\r\n")
                .append("Content-Type: application/octet-stream").append("\r\n")
                .append("Content-Transfer-Encoding: binary").append("\r\n")
                .append("Content-ID: <").append(attachmentID).append(">").append("\r\n")
                .append("\r\n");

        // The closing delimiter ends with "--" to mark the last part.
        String soap_footer = "\r\n--"+boundaryString+"--\n";
        byte []outputBuffer;
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                outputStream.write(soap_header.toString().getBytes(Charset.forName("UTF-8")));
                outputStream.write(fileData);
                outputStream.write(soap_footer.getBytes(Charset.forName("UTF-8")));

            } catch (IOException e) {
                logger.error("Error while creating output buffer", e);
                return new UploadResult(false, false, 0L);
            }

            // The full body is built in memory first, so a chunk needs roughly its own size plus
            // the envelope in heap.
            outputBuffer = outputStream.toByteArray();
        }

        HttpURLConnection connection = null;
        try {

            URL url = new URL(URLUtil.getFFTFileTransferURL());
            logger.debug("Uploading to " + URLUtil.getFFTFileTransferURL());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            // Zero selects the default chunk length, so the connection streams the body without
            // buffering it and sends no Content-Length.
            connection.setChunkedStreamingMode(0);
            connection.setUseCaches(false);

            connection.setRequestProperty("SOAPAction",        "\"\"");
            // start names the envelope part by the Content-ID written in the body header, and
            // boundary must match the delimiters used there.
            connection.setRequestProperty("Content-Type",      "multipart/related; type=\"application/xop+xml\"; start=\"<rootflex@vendor.example>\"; start-info=\"text/xml\"; boundary=\"" + boundaryString + "\"");
            connection.setRequestProperty("Accept-Encoding",   "gzip,deflate");
            connection.setRequestProperty("MIME-Version",      "1.0");
            connection.setRequestProperty("User-Agent",        "Flex Android");
            // A read timeout surfaces as SocketTimeoutException, which is caught below as
            // retryable.
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);

            connection.setRequestMethod("POST");

            OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());

            outputStream.write(outputBuffer);
            outputStream.flush();
            outputStream.close();

            long contentLength = 0;

            // Fetching the status code sends the request and reads the status line.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // The response is multipart too: its boundary comes from the reply header and only
                // the first XML part is parsed.
                String boundary = SoapMultipartResponseParser.getBoundaryFromHeader(connection.getHeaderField("Content-Type"));
                InputStream inputStream = new BufferedInputStream(SoapMultipartResponseParser.getDecodedBody(connection));

                List<MultipartResponse> parts = SoapMultipartResponseParser.getMessageParts(inputStream, boundary);

                inputStream.close();

                for (MultipartResponse part : parts) {

                    if (part.getContentType() == MultipartResponse.ContentType.XML) {

                        contentLength = parseResponseXML(part);
                        break;
                    }
                }
            } else {
                logger.error("Upload response code: " + connection.getResponseCode() + ", " + connection.getResponseMessage());
                // Client and gateway timeouts are the only error codes marked retryable.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || connection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                    return new UploadResult(false, true, 0L);
                else if(connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR)
                {
                    // For a server error the error stream is read line by line into the log, and
                    // the result is still not retryable.
                    StringBuilder errorBuffer = new StringBuilder();

                    InputStream err = new BufferedInputStream( connection.getErrorStream() );
                    BufferedReader reader = new BufferedReader( new InputStreamReader(err) );
                    String str = null;
                    do {

                        str = reader.readLine();
                        if(str != null) {

                            errorBuffer.append(str);
                            errorBuffer.append("\n");
                        }
                    } while( str != null );
                    logger.error(errorBuffer.toString());
                    err.close();
                    reader.close();
                }
                return new UploadResult(false, false, 0L);
            }

            // A 200 reply whose XML reports failure or a zero size comes back as a retryable
            // failure, while for example a confirmed 4096 becomes success with 4096.
            return (contentLength > 0) ? new UploadResult(true, false, contentLength) : new UploadResult(false, true, 0L);
        }
        catch (MalformedURLException e) {
            logger.error("FFT FT URL is bad", e);
            return new UploadResult(false, false, 0L);
        }
        catch (SocketTimeoutException e) {
            logger.error("Upload timed out", e);
            return new UploadResult(false, true, 0L);
        }
        catch (IOException e) {
            logger.error("IO Exception", e);
            return new UploadResult(false, false, 0L);
        } finally {
            // Disconnects on every path, including the early returns inside the try.
            if (connection != null)
                connection.disconnect();
        }
    }

    // Escapes XML markup characters so the value cannot alter the SOAP envelope
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        // Ampersands are replaced first so the entities added by the next two replacements are not
        // escaped again; a null token returns null.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * For example, with fileSize 10000, chunkSize 4096 and no stored offset, chunks of 4096, 4096
     * and 1808 bytes are sent and the loop ends when the total reaches 10000. If the server
     * confirms only 3000 of a chunk, the other 1096 bytes are resent before any new bytes are
     * read.
     */
    public static boolean uploadFile(String path, String transferToken, int chunkSize, final Observer<Integer> fileUploadProgressListener, DiagnosticsUpload diagnosticsUpload) {

        logger.info("uploading the physical file:"+path);

        File payloadFile = new File(path);

        // The resume offset for this token, or 0 when none is stored.
        long totalBytesUploaded = filesUploaded.get(transferToken) == null? 0 : filesUploaded.get(transferToken);
        logger.debug("totalBytestUploaded:"+totalBytesUploaded);

        InputStream fis = null;

        try {
            long fileSize = payloadFile.length();
            logger.debug("file length:"+fileSize);
            fis = new BufferedInputStream(new FileInputStream(payloadFile));

            // Moves the stream past bytes already confirmed so the first chunk starts where the
            // stored total ends.
            fis.skip(totalBytesUploaded);
            logger.info("Diag : will skip- "+totalBytesUploaded+" bytes before upload");
            int lastProgress = 0;
            byte[] fileDataBuffer = null;
            // With maxRetries 1 a retryable failure resends the same chunk once; a second
            // consecutive failure ends the upload, and any success resets the count.
            int maxRetries = 1;
            int numRetries = 0;
            boolean uploadSuccess;

            while(true) {

                // A non-null buffer still holds bytes the server did not confirm, and these are
                // sent again before more of the file is read.
                if(fileDataBuffer == null) {

                    fileDataBuffer = new byte[chunkSize];

                    int bytesRead;
                    int maxBytesToRead = chunkSize;
                    int offset = 0;

                    // read may return fewer bytes than asked, so this loop keeps filling the
                    // buffer until it is full or the stream reports end of file.
                    while(true) {

                        bytesRead = fis.read(fileDataBuffer, offset, maxBytesToRead);
                        logger.debug("read:"+bytesRead);

                        if(bytesRead > 0) {

                            offset += bytesRead;
                            maxBytesToRead -= bytesRead;
                        }
                        logger.debug("bytes read, bytes remaining"+(offset)+","+(maxBytesToRead));

                        if(bytesRead <= -1 || maxBytesToRead <= 0)
                            break;
                    }

                    // At end of file the buffer is trimmed to the bytes actually read, which can
                    // leave it empty.
                    if(offset < fileDataBuffer.length)
                        fileDataBuffer = Arrays.copyOfRange(fileDataBuffer, 0, offset);
                }


                // An empty buffer sends nothing and leaves uploadSuccess true, so only the
                // total-versus-size check below decides whether to stop.
                uploadSuccess = true;
                if(fileDataBuffer.length > 0) {

                    UploadResult result = FileUploader.uploadData(fileDataBuffer, transferToken);

                    if (result.getSuccess()) {

                        // The server's count is capped at the chunk length so the total never runs
                        // past the bytes sent.
                        totalBytesUploaded += Math.min(fileDataBuffer.length, result.getBytesUploaded());
                        // Keeps only the unconfirmed tail, or clears the buffer so the next pass
                        // reads fresh bytes.
                        fileDataBuffer = fileDataBuffer.length > result.getBytesUploaded() ? Arrays.copyOfRange(fileDataBuffer, result.getBytesUploaded().intValue(), fileDataBuffer.length) : null;
                        numRetries = 0;

                        // Percent of the file done, for example 8192 of 10000 bytes gives 81.
                        int currentProgress = (int) (totalBytesUploaded * 100.0F / fileSize);

                        // Reports only a rise of more than 5 points: after 40, a value of 45 is
                        // skipped and 46 is sent; the diagnostics record is updated only when a
                        // listener is present.
                        if (currentProgress > (lastProgress + 5)) {

                            lastProgress = currentProgress;
                            if (fileUploadProgressListener != null) {
                                 diagnosticsUpload.setBytesUploaded(totalBytesUploaded);
                                 fileUploadProgressListener.onNext(currentProgress);
                            }
                        }

                    } else {

                        // The buffer is left as it was, so a retry resends the same bytes on the
                        // next pass.
                        uploadSuccess = false;
                        numRetries++;

                        // Assume we're done
                        if (!result.canRetry || numRetries > maxRetries)
                            break;

                        uploadSuccess = true;
                    }
                }

                // If upload was successful and number of bytes compared reach the file size, assume we've uploaded the file
                if (uploadSuccess && (totalBytesUploaded >= fileSize))
                    break;
            }

            // onCompleted is called only on success; on failure the listener receives nothing
            // further.
            if (uploadSuccess && fileUploadProgressListener != null)
                fileUploadProgressListener.onCompleted();

            return uploadSuccess;
        } catch (FileNotFoundException e) {

            logger.error("File " + path + " was not found", e);
        }
        catch (IOException e) {

            logger.error("Error while reading file", e);
        } finally {

            // Saves progress even after a failure or exception, so a later call with the same
            // token resumes from here.
            filesUploaded.put(transferToken,totalBytesUploaded);
            if(fis != null){ try{ fis.close();} catch (IOException e){}}
        }
        // Reached only after the file could not be opened or read.
        return false;
    }
}
