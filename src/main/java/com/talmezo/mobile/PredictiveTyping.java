/*
 * The calls depend on one another through two fields. fetchServerList stores the chosen server in
 * predictionServer, and authenticate and predictNextWords send to it. authenticate stores the
 * token, and every later request, including the server list, sends it in the Authorization header.
 * All tasks run on one worker thread in the order they are queued, so calling fetchServerList,
 * then authenticate, then predictNextWords lets each task see what the one before it stored.
 * Failures are logged through MMMobile. Only authenticate reports a failure to the delegate.
 */
package com.talmezo.mobile;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the text prediction service, JSON over HTTP. fetchServerList asks serverUrl for the
 * prediction servers (GET /servers, a JSON array of URLs) and keeps the first; authenticate logs
 * in there (POST /authenticate, answering {"token"}); predictNextWords sends the text before the
 * caret (POST /predict, answering {"predictions":[...]}). Requests run one at a time off the main
 * thread; the delegate is called on the main thread.
 */
public class PredictiveTyping {
    /**
     * Created on first use by the synchronized getInstance, then shared.
     */
    private static PredictiveTyping instance;

    /**
     * Read when fetchServerList is called, not when its task runs.
     */
    public String serverUrl;
    /**
     * Read on the main thread when a result is delivered; while it is null, results are dropped.
     */
    public PredictiveTypingDelegate delegate;

    /**
     * A single thread keeps the tasks in submission order. It also means predictionServer and
     * token are written and read only on this thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from the first entry of the server list; used as the base URL by authenticate and
     * predictNextWords.
     */
    private String predictionServer;
    /**
     * Non-null only after a successful authenticate; reset to null when a later login fails.
     */
    private String token;

    public static synchronized PredictiveTyping getInstance() {
        if (instance == null) {
            instance = new PredictiveTyping();
        }
        return instance;
    }

    public void fetchServerList() {
        // Copied now, so changing serverUrl after this call does not affect the queued request.
        final String url = serverUrl;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray servers = new JSONArray(request("GET", url + "/servers", null));
                    // An empty list leaves predictionServer unchanged, and the delegate is not
                    // told; nothing is logged.
                    if (servers.length() == 0) return;
                    // With two servers listed, the first is kept and the second is ignored.
                    predictionServer = servers.getString(0);
                    notifyDelegate(new Runnable() {
                        @Override
                        public void run() {
                            delegate.serverListAvailable();
                        }
                    });
                } catch (IOException | JSONException e) {
                    // The delegate is not told of this failure.
                    MMMobile.logMessage("prediction server list unavailable: " + e.getMessage());
                }
            }
        });
    }

    public void authenticate(final String login, final String password, final String server, final String location) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    JSONObject body = new JSONObject().put("login", login).put("password", password)
                            .put("server", server).put("location", location);
                    // A reply without a "token" field throws a JSONException and takes the failure
                    // branch.
                    token = new JSONObject(request("POST", predictionServer + "/authenticate", body)).getString("token");
                    ok = true;
                } catch (IOException | JSONException e) {
                    MMMobile.logMessage("prediction login failed: " + e.getMessage());
                    // Cleared so that later requests do not send a token from an earlier login.
                    token = null;
                    ok = false;
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean success = ok;
                notifyDelegate(new Runnable() {
                    @Override
                    public void run() {
                        if (success) delegate.authenticationSuccess();
                        else delegate.authenticationFailed();
                    }
                });
            }
        });
    }

    public void predictNextWords(final String context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The text before the caret is sent as {"context": ...}; a reply without
                    // "predictions" fails as a JSONException.
                    JSONArray found = new JSONObject(request("POST", predictionServer + "/predict",
                            new JSONObject().put("context", context))).getJSONArray("predictions");
                    // Copies the JSON array into a plain String[] so the delegate gets data it can
                    // use on the main thread.
                    final String[] predictions = new String[found.length()];
                    for (int i = 0; i < predictions.length; i++) {
                        predictions[i] = found.getString(i);
                    }
                    notifyDelegate(new Runnable() {
                        @Override
                        public void run() {
                            delegate.newPrediction(predictions);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // No newPrediction call follows, so the listener keeps its earlier
                    // predictions.
                    MMMobile.logMessage("prediction failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * The delegate is checked on the main thread when the post runs, not when it is queued, so
     * clearing it in between drops the result.
     */
    private void notifyDelegate(final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) call.run();
            }
        });
    }

    /**
     * Returns the response body as UTF-8 text. A network error, a timeout or a status of 400 or
     * above ends as an IOException, which the callers catch.
     */
    private String request(String method, String url, JSONObject body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try {
            http.setRequestMethod(method);
            // Connecting and reading each wait up to 10 seconds; a timeout surfaces as an
            // IOException.
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request. For example, a 401 becomes an IOException whose
            // message ends with "answered 401".
            if (http.getResponseCode() >= 400) {
                throw new IOException(url + " answered " + http.getResponseCode());
            }
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at the end of the stream, collecting every chunk.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, so each request releases its connection.
            http.disconnect();
        }
    }
}
