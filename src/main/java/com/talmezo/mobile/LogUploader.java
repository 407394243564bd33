/*
 * Sends each given log file as one HTTP request on a background thread and stops at the first file
 * that fails. The caller gets no return value; the outcome arrives only through the callback.
 */
package com.talmezo.mobile;

import com.talmezo.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Uploads log files to the connection's log server (its server when no log server is set), one
 * PUT per file to {logServer}/{author oid}/{file name}, with the connection's Basic credentials. Runs on its own
 * thread; the callback hears the first failure, or success once every file is sent.
 */
class LogUploader {

    void uploadLogs(final String[] files, final MMServerConnection connection, final MMAuthor author, final MMLogUploaderCallback callback) {
        // Without a connection there is no server and no credentials, so the callback fails at
        // once on the caller's thread and no thread is started.
        if (connection == null) {
            callback.failed("no server connection");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Files are sent one at a time in array order, and null paths are skipped. An
                    // IOException on any file ends the loop, so later files are not sent and
                    // success is not called. Both callbacks run on the upload thread.
                    for (String path : files) {
                        if (path != null) upload(new File(path), connection, author);
                    }
                    callback.success();
                } catch (IOException e) {
                    MMMobile.logMessage("log upload failed: " + e.getMessage());
                    callback.failed(e.getMessage());
                }
            }
        }, "mm-log-upload").start();
    }

    private void upload(File file, MMServerConnection connection, MMAuthor author) throws IOException {
        // With no author, the connection's login becomes the first path segment in place of the
        // author oid.
        String owner = author == null ? connection.login : author.authorOid();
        String server = connection.logServer != null ? connection.logServer : connection.server;
        // Both path segments are URL-encoded, so a file named "my log.txt" becomes "my+log.txt".
        // The server string is used as is, so a trailing slash on it gives a double slash in the
        // URL.
        URL url = new URL(String.format("%s/%s/%s", server,
                URLEncoder.encode(owner, "UTF-8"), URLEncoder.encode(file.getName(), "UTF-8")));
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        try {
            http.setRequestMethod("PUT");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/octet-stream");
            http.setRequestProperty("Authorization", "Basic " + StringUtils.base64Encode(connection.login + ":" + connection.password));
            try (OutputStream out = http.getOutputStream()) {
                // The whole file is read into memory and written as the request body in one call.
                out.write(Files.readAllBytes(file.toPath()));
            }
            // getResponseCode completes the request and waits for the answer. Any code of 400 or
            // above becomes an IOException naming the code and the file, and that message reaches
            // callback.failed.
            int code = http.getResponseCode();
            if (code >= 400) {
                throw new IOException("log server answered " + code + " for " + file.getName());
            }
        } finally {
            // Runs whether the upload succeeded or threw, so each file's connection is released
            // before the next one opens.
            http.disconnect();
        }
    }
}
