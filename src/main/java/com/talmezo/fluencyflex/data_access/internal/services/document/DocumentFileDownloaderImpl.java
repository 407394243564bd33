/*
 * Downloads a document's file from the file-transfer endpoint in blocks, with one SOAP request per
 * block. downloadFile walks the file from offset zero and asks downloadData for at most one
 * transfer block at a time, appending each returned chunk to the output stream. downloadData posts
 * a multipart/related XOP message carrying offset, size and transfer token, then splits the
 * multipart reply. It reads the reported size from the XML part through parseResponseXML and the
 * bytes from the binary part. A block counts only when both agree, and any failed block ends the
 * download with false.
 */
package com.talmezo.fluencyflex.data_access.internal.services.document;

import android.util.Xml;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.MultipartResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMultipartResponseParser;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DocumentFileDownloaderImpl implements DocumentFileDownloader {
    private static final Logger logger = LoggerFactory.getLogger(DocumentFileDownloaderImpl.class.getSimpleName());

    /**
     *  Download audio data
     * @param offset offset of data to download
     * @param size size of data to download (should be offset+size<=fileSize)
     * @param token String token to send with request
     * @return DownloadResult instance initialized with data downloaded
     */
    private DownloadResult downloadData(Long offset, Long size, String token) {
        // A random UUID in the boundary keeps the marker from occurring inside the body it
        // delimits.
        StringBuilder sb = new StringBuilder();
        sb.append("--FlexMIME_PART_").append(UUID.randomUUID().toString());
        String boundary = sb.toString();

        StringBuilder requestBuffer = new StringBuilder();
        // The body has a single root part: the leading boundary, the part headers, a blank line,
        // then the SOAP envelope.
        requestBuffer.append("\r\n--").append(boundary).append("\r\n");
        requestBuffer.append("Content-Type: application/xop+xml; charset=UTF-8; type=\"text/xml\"")
                .append("\r\n");
        requestBuffer.append("Content-Transfer-Encoding: 8bit").append("\r\n");
        // This Content-ID must match the start parameter of the Content-Type header set below,
        // which is how the receiver finds the root part.
        requestBuffer.append("Content-ID: ").append("<rootflex@vendor.example>").append("\r\n");
        requestBuffer.append("\r\n");

        requestBuffer.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
        requestBuffer.append("xmlns:cli=\"http://platform.vendor.example/webservices/client\">");

        requestBuffer.append("<soapenv:Header/>");
        requestBuffer.append("<soapenv:Body>");
        requestBuffer.append("<cli:downloadRequest>");
        requestBuffer.append("<offset>").append(offset).append("</offset>");
        requestBuffer.append("<size>").append(size).append("</size>");
        requestBuffer.append("<token>").append("<uuid>").append(token).append("</uuid>").append("</token>");
        requestBuffer.append("</cli:downloadRequest>");
        requestBuffer.append("</soapenv:Body>");
        requestBuffer.append("</soapenv:Envelope>");

        // The closing boundary ends with two extra dashes, which marks the end of the multipart
        // body.
        requestBuffer.append("\r\n\r\n--").append(boundary).append("--\n");

        // These stay null and zero unless a matching binary or XML part is found, so the check
        // after the try fails for non-200 replies and for replies without those parts.
        byte[] downloadedData = null;
        long downloadedSize = 0;
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            URL url = new URL(URLUtil.getFFTFileTransferURL());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the body
            // is streamed without a Content-Length.
            conn.setChunkedStreamingMode(0);
            conn.setUseCaches(false);
            conn.setRequestProperty("SOAPAction", "\"\"");
            conn.setRequestProperty("Content-Type", "multipart/related; type=\"application/xop+xml\";"
                    + " start=\"" + "<rootflex@vendor.example>" + "\"; "
                    + "start-info=\"text/xml\"; boundary=\"" + boundary + "\"");
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            conn.setRequestProperty("MIME-Version", "1.0");
            conn.setRequestProperty("User-Agent", "FlexAndroid");
            // Both timeouts are 120 seconds (1000 ms times 120); a read timeout surfaces as the
            // SocketTimeoutException caught below.
            conn.setConnectTimeout(1000 * 120);
            conn.setReadTimeout(1000 * 120);
            conn.setRequestMethod("POST");
            // The request body must be fully written and the stream closed before getResponseCode,
            // which reads the reply.
            out = new BufferedOutputStream(conn.getOutputStream());
            byte[] bytes = requestBuffer.toString().getBytes();
            out.write(bytes);
            out.flush();
            out.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The reply uses its own boundary, taken from the response Content-Type header
                // rather than the one sent.
                String returnedBoundary = SoapMultipartResponseParser.getBoundaryFromHeader(conn.getHeaderField("Content-Type"));
                InputStream response = new BufferedInputStream(SoapMultipartResponseParser.getDecodedBody(conn));
                List<MultipartResponse> parts = SoapMultipartResponseParser.getMessageParts(response, returnedBoundary);
                response.close();
                // If several parts share a content type, the last one wins.
                for (MultipartResponse part : parts) {
                    logger.debug("Download parsed as multipart "+part);
                    if (part.getContentType() == MultipartResponse.ContentType.XML) {
                        downloadedSize = parseResponseXML(part);
                    }
                    else if (part.getContentType() == MultipartResponse.ContentType.Binary) {
                        downloadedData = part.getData();
                    }
                }
            } else {
                logger.error("Download response code: "+conn.getResponseCode()+", "+conn.getResponseMessage());
            }
        } catch (MalformedURLException e) {
            logger.error("FFT FT URL is bad", e);
            return new DownloadResult(false, 0L, null);
        } catch (SocketTimeoutException se) {
            logger.error("Download timed out", se);
            return new DownloadResult(false, 0L, null);
        } catch (IOException e) {
            logger.error("IO Exception",e);
            return new DownloadResult(false, 0L, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A block is accepted only when the XML reported a positive size and the binary part has
        // exactly that many bytes; e.g. a reported size of 4096 with 4095 bytes fails. A size of 0
        // also covers an XML reply that did not report success.
        if (downloadedSize > 0 && downloadedData != null && downloadedData.length == downloadedSize) {
            return new DownloadResult(true, downloadedSize, downloadedData);
        } else {
            if (downloadedData != null) {
                logger.error("Downloaded "+downloadedData.length + " but size should be " + downloadedSize);
            } else {
                logger.error("Downloaded data is null but size should be " + downloadedSize);
            }
            return new DownloadResult(false, 0L, null);
        }
    }

    /**
     * Extract the downloaded size from the XML part of the response
     * @param response MultipartResponse of the SOAP response with the size and success in the xml tags.
     * @return downloadedSize, or 0 if the response does not report success
     * @throws IOException if there is no response data or the XML cannot be parsed
     */
    private static long parseResponseXML(MultipartResponse response) throws IOException {
        // Missing data is raised as IOException so that downloadData's catch turns it into a
        // failed result.
        if (response.getData() == null || response.getData().length == 0) {
            throw new IOException("No response data");
        }
        InputStream ins = new ByteArrayInputStream(response.getData());
        Long size = 0L;
        Boolean success = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, element names are compared as they appear in the
            // document, prefix included, so size and success must be unprefixed to match.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(ins, null);
            // nextTag moves to the root start tag, so the loop below starts after it.
            parser.nextTag();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                int eventType = parser.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // After reading a value the parser steps to the element's end tag. The loop
                    // stops early once both values are known: size read after success was true, or
                    // success read after size was positive.
                    if (name.equals("size")) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            size = Long.valueOf(text);
                            if (success)
                                break;
                            parser.nextTag();
                        }
                    } else
                    if (name.equals("success")) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            success = Boolean.valueOf(text);
                            if (size > 0)
                                break;
                            parser.nextTag();
                        }
                    }
                }
            }
        } catch (XmlPullParserException xmle) {
            logger.error("XML parser error", xmle);
            throw new IOException(xmle);
        } finally {
            ins.close();
        }
        // A size without success=true yields 0, which downloadData treats as a failed block.
        if (success)
            return size;
        return 0L;
    }

    @Override
    public Boolean downloadFile(Document document, DocumentFile documentFile, DocumentDataOutputStream outputStream) {

        logger.debug("downloading the audio:"+document.getLocalDocumentId());
        // fileSize bounds the loop; a size of 0 writes nothing but still closes the stream and
        // returns true.
        Long fileSize = documentFile.getFileTransferMetadata().getFileSize();

        Long offset = 0L;
        DownloadResult result;
        while (offset < fileSize) {
            Long size;
            // Each request asks for a full transfer block unless fewer bytes remain; e.g. a file
            // of 250 with block 100 requests (0,100), (100,100), then (200,50).
            if (offset + documentFile.getFileTransferMetadata().getTransferBlockSize() <= fileSize) {
                // size holds the length to request, not a position.
                size = documentFile.getFileTransferMetadata().getTransferBlockSize();
            } else {
                size = fileSize - offset;
            }
            result = downloadData(offset, size, documentFile.getFileTransferMetadata().getTransferToken());

            // A failed block ends the whole download with false; no retry is made at this level.
            if (!result.success) {
                return false;
            } else {
                // The offset advances by the size the server reported, which is positive for every
                // successful result, so the loop always makes progress. If fewer bytes come back
                // than were asked for, the next request covers the rest.
                offset += result.size;
                outputStream.write(result.data);
            }
        }

        // The stream is closed only after every block has been written.
        outputStream.close();

        return true;
    }

    /**
     * Bean to carry results of download operation.
     */
    private static class DownloadResult {

        /**
         * Failure results carry size 0 and null data; downloadFile reads size and data only from
         * successful ones.
         */
        Boolean success = false;
        Long size = 0L;
        byte[] data;

        private DownloadResult(Boolean success, Long size, byte[] data) {
            this.success = success;
            this.size = size;
            this.data = data;
        }
    }
}
