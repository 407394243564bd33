/*
 * Runs GET, POST, PUT and DELETE requests against baseUrl in the background. Each public method
 * builds an anonymous CancellableRunnable, submits it to executorService and returns a
 * CancellableHandle holding that runnable and its Future. The runnable gets a connection from
 * createConnection, which applies the timeout, Basic credentials and JSON content type, and then
 * reports the outcome by calling onFinish or onFail on the executor thread. Cancellation is
 * cooperative: cancel() sets a volatile flag and tears down the connection and streams, and run()
 * checks that flag between its steps.
 */
package com.talmezo.utils.rest;

import com.talmezo.utils.CallbackFunction;
import com.talmezo.utils.CancellableRunnable;
import com.talmezo.utils.ExecutorServices;
import com.talmezo.utils.StringUtils;
import com.talmezo.utils.ThrowableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestClient {
    
    private static final Logger logger = Logger.getLogger("RestClient");
    
    private final String baseUrl;
    private final String username;
    private final String password;
    
    private ExecutorService executorService;
    /**
     * Connect and read timeout in milliseconds, derived once in the constructor and applied to
     * every connection.
     */
    private int timeout;

    public RestClient(String baseUrl, String username, String password, int timeoutInSeconds) {
        // Falls back to the executor returned by ExecutorServices.getIOExecutorService().
        this(baseUrl, username, password, timeoutInSeconds, ExecutorServices.getIOExecutorService());
    }
    
    public RestClient(String baseUrl, String username, String password, int timeoutInSeconds, ExecutorService executorService) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.executorService = executorService;
        // Seconds become milliseconds, e.g. 30 gives 30000. A value of 0 means HttpURLConnection
        // waits without limit. A negative value makes setReadTimeout throw
        // IllegalArgumentException when a request is built. Values above 2147483 seconds overflow
        // int.
        this.timeout = timeoutInSeconds * 1000;
    }
    
    /**
     * openConnection only creates the connection object. The request goes out later, when run()
     * asks for a stream or the response code.
     */
    private HttpURLConnection createConnection(String path, String method) throws IOException {
        String urlString = String.format("%s/%s", baseUrl, path);
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        
        connection.setRequestMethod(method);
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(timeout);
        // The header value is the base64 of "username:password". A null username or password is
        // formatted as the text "null".
        String base64CredentialString = StringUtils.base64Encode(String.format("%s:%s", username, password));
        connection.setRequestProperty("Authorization", String.format("Basic %s", base64CredentialString));
        // Set on every request, including GET and DELETE, which send no body.
        connection.setRequestProperty("Content-Type", "application/json");
        
        return connection;
    }

    /**
     * Reads the whole response body as text. It passes the body and status to onFinish for
     * statuses below 400, otherwise to onFail.
     */
    public CancellableHandle get(String path, CallbackFunction<RestClientSuccessfulResult> onFinish, CallbackFunction<RestClientFailureResult> onFail) {
        CancellableRunnable runnable = new CancellableRunnable() {
            // These fields are volatile because run() assigns them on the executor thread while
            // cancel() reads them on the caller's thread. If cancel() runs before the assignment,
            // it sees null.
            private volatile HttpURLConnection connection;
            private volatile BufferedReader reader;
            
            private volatile boolean cancelled;
            
            @Override
            public void cancel() {
                // The flag is set first, so a run() that has not yet reached its next check takes
                // the cancelled path there.
                cancelled = true;
                if (connection != null) {
                    // Disconnecting from this thread can end a read that run() is blocked on. That
                    // failure then reaches onFail through the catch block as an IOException rather
                    // than as a cancellation message.
                    connection.disconnect();
                }
                
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        logger.log(Level.FINER, String.format("REST POST response was cancelled: %s", e.getMessage()));
                        logger.log(Level.FINEST, ThrowableUtils.getStackTraceAsString(e));
                    }
                }
            }

            @Override
            public void run() {
                // Stays 0 unless getResponseCode returns, so every failure before that point
                // reports status 0.
                int responseCode = 0;
                try {
                    connection = createConnection(path, "GET");
                    // Checked after createConnection, so a cancel() that arrived before or during
                    // setup sends no request.
                    if (cancelled) {
                        onFail.call(new RestClientFailureResult("REST GET cancelled", null, 0));
                        return;
                    }
                    
                    StringBuilder responseText = new StringBuilder();
    
                    // getInputStream sends the request and waits for the response headers. The
                    // reader decodes with the platform default charset.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    try {
                        String line;
                        // readLine drops line terminators, so a body of the two lines "[1," and
                        // "2]" is delivered as "[1,2]".
                        while ((line = reader.readLine()) != null) {
                            responseText.append(line);
                        }
                    } finally {
                        // Closed in finally so the stream is released even when a read fails. The
                        // IOException still reaches the outer catch.
                        reader.close();
                    }
                
                    // A cancel that lands after the body was read still wins: the body is
                    // discarded and onFail gets a null raw response and code 0.
                    if (cancelled) {
                        onFail.call(new RestClientFailureResult("REST GET cancelled, but response was read", null, 0));
                        return;
                    }
                    
                    responseCode = connection.getResponseCode();
                    if (isErrorResponseCode(responseCode)) {
                        onFail.call(new RestClientFailureResult("REST GET failed. See responseCode", responseText.toString(), responseCode));
                    } else {
                        onFinish.call(new RestClientSuccessfulResult(responseText.toString(), responseCode));
                    }
                } catch (IOException ex) {
                    // Passes both the message and the exception itself; the raw response is always
                    // null on this path.
                    onFail.call(new RestClientFailureResult(ex.getMessage(), null, responseCode, ex));
                } finally {
                    // Runs on every exit, including the early cancelled returns. A
                    // RuntimeException thrown by a callback also passes through here and is then
                    // held by the Future.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
        
        // submit returns at once and the request runs later on an executor thread. The handle
        // keeps both the runnable and its Future.
        Future<?> future = executorService.submit(runnable);
        
        return new CancellableHandle(runnable, future);
    }

    private static boolean isErrorResponseCode(int responseCode) {
        // Only 4xx and 5xx count as errors, e.g. 404 goes to onFail while 200, 204 or 302 go to
        // onFinish.
        return responseCode >= 400;
    }

    /**
     * Sends body.toString() as the request body, then reads and reports the response in the same
     * way as get().
     */
    public CancellableHandle post(String path, Object body, CallbackFunction<RestClientSuccessfulResult> onFinish, CallbackFunction<RestClientFailureResult> onFail) {
        CancellableRunnable runnable = new CancellableRunnable() {
            private volatile HttpURLConnection connection;
            private volatile BufferedReader reader;
            // Kept so cancel() can close the request stream while the body is being written.
            private volatile OutputStream outputStream;
            
            private volatile boolean cancelled;
            
            @Override
            public void cancel() {
                cancelled = true;
                if (connection != null) {
                    connection.disconnect();
                }
             
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        logger.log(Level.FINER, String.format("REST POST response was cancelled: %s", e.getMessage()));
                        logger.log(Level.FINEST, ThrowableUtils.getStackTraceAsString(e));
                    }
                }
                
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        logger.log(Level.FINER, "REST POST request was cancelled: {0}", e.getMessage());
                        logger.log(Level.FINEST, ThrowableUtils.getStackTraceAsString(e));
                    }
                }
            }

            @Override
            public void run() {
                int responseCode = 0;
                try {
                    connection = createConnection(path, "POST");
                    // Must come before getOutputStream; HttpURLConnection refuses to open an
                    // output stream without it.
                    connection.setDoOutput(true);
                    
                    if (cancelled) {
                        onFail.call(new RestClientFailureResult("REST POST cancelled", null, 0));
                        return;
                    }
                    
                    outputStream = connection.getOutputStream();
                    // The bytes sent are exactly what the body's toString() returns, encoded with
                    // the platform default charset.
                    outputStream.write(body.toString().getBytes());
                    
                    StringBuilder responseText = new StringBuilder();
                    
                    // Cancelling at this point skips reading the response; onFail only reports
                    // that the request was already sent.
                    if (cancelled) {
                        onFail.call(new RestClientFailureResult("REST POST cancelled, but request was already sent", null, 0));
                        return;
                    }
    
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            responseText.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                    
                    if (cancelled) {
                        // Unlike get(), this late cancellation hands the body already read to
                        // onFail, still with code 0.
                        onFail.call(new RestClientFailureResult("REST POST cancelled, but request was already sent and response already processed, too.", responseText.toString(), 0));
                        return;
                    }
                    
                    responseCode = connection.getResponseCode();
                    if (isErrorResponseCode(responseCode)) {
                        onFail.call(new RestClientFailureResult("REST POST failed. Please see response code", responseText.toString(), responseCode));
                    } else {
                        onFinish.call(new RestClientSuccessfulResult(responseText.toString(), responseCode));
                    }
                } catch (IOException ex) {
                    onFail.call(new RestClientFailureResult(ex.getMessage(), null, responseCode, ex));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
        
        Future<?> future = executorService.submit(runnable);
        
        return new CancellableHandle(runnable, future);
    }

    /**
     * Puts the given body as json to the given url path.
     */
    public CancellableHandle put(String path, Object body, CallbackFunction<RestClientSuccessfulResult> onFinish, CallbackFunction<RestClientFailureResult> onFail) {
        // Unlike post(), no response body is read. The status comes from getResponseCode, and both
        // result types carry a null raw response.
        CancellableRunnable runnable = new CancellableRunnable() {
            private volatile HttpURLConnection connection;
            // There is no reader field, so cancel() tears down only the connection and the request
            // stream.
            private volatile OutputStream outputStream;
            
            private volatile boolean cancelled;
            
            @Override
            public void cancel() {
                cancelled = true;
                if (connection != null) {
                    connection.disconnect();
                }
                
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        logger.log(Level.FINER, "REST PUT request was cancelled: {0}", e.getMessage());
                        logger.log(Level.FINEST, ThrowableUtils.getStackTraceAsString(e));
                    }
                }
            }

            @Override
            public void run() {
                int responseCode = 0;
                try {
                    connection = createConnection(path, "PUT");
                    connection.setDoOutput(true);
                    
                    if (cancelled) {
                        onFail.call(new RestClientFailureResult("REST PUT cancelled", null, 0));
                        return;
                    }
                    
                    outputStream = connection.getOutputStream();
                    outputStream.write(body.toString().getBytes());
                    
                    if (cancelled) {
                        onFail.call(new RestClientFailureResult("REST PUT cancelled but request was already sent", null, 0));
                        return;
                    }
                    
                    // getResponseCode completes the request if it is still pending and returns the
                    // status line's code.
                    responseCode = connection.getResponseCode();
                    if (isErrorResponseCode(responseCode)) {
                        onFail.call(new RestClientFailureResult("REST PUT failed. Please see response code", null, responseCode));
                    } else {
                        onFinish.call(new RestClientSuccessfulResult(null, responseCode));
                    }
                } catch (IOException ex) {
                    onFail.call(new RestClientFailureResult(ex.getMessage(), null, responseCode, ex));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
                
        Future<?> future = executorService.submit(runnable);
        
        return new CancellableHandle(runnable, future);
    }


    /**
     * Sends a DELETE and reports only the status code. The response body is opened but never read.
     */
    public CancellableHandle delete(String path, CallbackFunction<RestClientSuccessfulResult> onFinish, CallbackFunction<RestClientFailureResult> onFail) {
        CancellableRunnable runnable = new CancellableRunnable() {
            private volatile HttpURLConnection connection;
            private volatile BufferedReader reader;
            
            private volatile boolean cancelled;
            
            @Override
            public void cancel() {
                cancelled = true;
                if (connection != null) {
                    connection.disconnect();
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        logger.log(Level.FINER, String.format("Cancelling REST DELETE call: %s", e.getMessage()));
                        logger.log(Level.FINEST, ThrowableUtils.getStackTraceAsString(e));
                    }
                }
            }

            @Override
            public void run() {
                // Starts at -1 rather than 0, so failures before a status is read report -1, as
                // the cancelled check below does explicitly.
                int responseCode = -1;
                try {
                    // This is the only flag check in run(), and it comes before any connection
                    // exists. Later cancellation acts only through the teardown in cancel(). A
                    // DELETE cancelled here reports an empty description.
                    if (cancelled) {
                        onFail.call(new RestClientFailureResult("", null, -1));
                        return;
                    }
                    
                    connection = createConnection(path, "DELETE");
                    // Opening the input stream sends the request. The reader is kept only so
                    // cancel() can close it.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    responseCode = connection.getResponseCode();
    
                    if (isErrorResponseCode(responseCode)) {
                        logger.log(Level.WARNING, "The REST DELETE call was unsuccessful: {0}", responseCode);
                        onFail.call(new RestClientFailureResult("REST DELETE failed. Please see response code", null, responseCode));
                    } else {
                        onFinish.call(new RestClientSuccessfulResult(null, responseCode));
                    }
                } catch (IOException ex) {
                    onFail.call(new RestClientFailureResult(ex.getMessage(), null, responseCode, ex));
                    // Logged at WARNING after onFail returns, with the full stack trace.
                    logger.log(Level.WARNING, String.format("Something went wrong with the : %s\n%s", ex.getMessage(), ThrowableUtils.getStackTraceAsString(ex)));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };

        Future<?> future = executorService.submit(runnable);

        return new CancellableHandle(runnable, future);
    }
    
}
