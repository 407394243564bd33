package com.atlassian.jconnect.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.atlassian.jconnect.droid.config.BaseConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * A Jira server on 127.0.0.1 for the tests: records each request as its path, a newline and its
 * body, and answers with the given issue key. The app's Jira connect configuration, its manifest
 * meta-data, is pointed at it.
 */
public class LocalJiraServer implements AutoCloseable {

    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public LocalJiraServer(String issueKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = ("{\"key\":\"" + issueKey + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();

        Application application = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(BaseConfig.SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort());
        metaData.putString(BaseConfig.PROJECT_KEY, "FC");
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    public String takeRequest() throws InterruptedException {
        return requests.poll(20, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
