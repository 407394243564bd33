/*
 * Runs a SignalR hub client on Android. establishMessagingConnection stores the URL, SAML token
 * and app name and starts a JoinHub background task. JoinHub builds a HubConnection with the token
 * as a Base64 SAMLTOKEN header, subscribes the receive callback, starts the transport and, once
 * connected, calls registerHub, which tells the delegate. Sending a message and sending a receipt
 * ack each run in their own AsyncTask. Each task waits for the Connected state, invokes the hub,
 * and reports the reply or failure to the delegate or the secured message manager. These tasks use
 * the connection and hub proxy fields that JoinHub sets, so establishMessagingConnection has to
 * run first.
 */
package com.talmezo.mmnet.securedmessaging.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.mmnet.securedmessaging.dto.Command;
import com.talmezo.mmnet.securedmessaging.dto.MesageSentAck;
import com.talmezo.mmnet.securedmessaging.dto.MessageReceptionAck;
import com.talmezo.mmnet.securedmessaging.dto.ReceivedMessage;
import com.talmezo.mmnet.securedmessaging.dto.SendMessage;
import com.talmezo.mmnet.securedmessaging.util.SignalRLogger;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.LongPollingTransport;
import microsoft.aspnet.signalr.client.transport.WebsocketTransport;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecuredMessagingAgentImpl implements SecuredMessagingAgent, MessageReceivedHandler {
    Logger logger = LoggerFactory.getLogger(SecuredMessagingAgentImpl.class.getSimpleName());

    /**
     * Null until the first JoinHub run; each later run replaces it unless it is still Connecting
     * or Reconnecting, and disconnect leaves it set.
     */
    private HubConnection connection;
    /**
     * Created by JoinHub from the current connection; registerHub and the send and ack tasks
     * invoke the server through it.
     */
    private HubProxy messagingHub;
    protected ClientTransport transport;
    protected SecuredMessagingDelegate delegate;
    private String jsonMessage;
    /**
     * Read by JoinHub on its background thread when it runs, so the setters below change the next
     * connection, not one already started.
     */
    private String connectionURL;
    private String samlToken;
    private String appName;
    /**
     * Static, so one count is shared by every instance. It goes back to 0 after a successful
     * register or after giving up.
     */
    private static int registerRetryCount;

    /**
     * Creates a new instance of the connection manager using a long polling
     * connection
     *
     */
    public SecuredMessagingAgentImpl(SecuredMessagingDelegate client, Context context) {
        logger.debug("inside SecuredMessagingAgent");
        // This constructor always uses long polling; only the three-argument one can pick
        // websockets.
        this.transport = new LongPollingTransport(new SignalRLogger());
        this.delegate = client;
    }

    /**
     * Creates a new instance of the connection manager
     *
     * @param client
     * @param context
     * @param websocket uses a websocket transport when true, long polling otherwise
     */
    public SecuredMessagingAgentImpl(SecuredMessagingDelegate client, Context context, Boolean websocket) {
        // A null flag counts as false and selects long polling.
        if (websocket != null && websocket) {
            this.transport = new WebsocketTransport(new SignalRLogger() {
                @Override
                public void log(String message, LogLevel logLevel) {

                    if (logLevel == LogLevel.Information) {
                        logger.info(message);
                    } else {
                        logger.debug(message);
                    }
                }
            });
        } else {
            this.transport = new LongPollingTransport(new SignalRLogger());
        }
        this.delegate = client;
    }

    private void handleServerCallbacks(HubProxy messagingHub) {
        messagingHub.subscribe(new ClassForSubscribe());
    }

    /**
     * Invokes the hub's register method and handles the reply later. A reply whose Status is false
     * waits a second and calls this method again with the shared count raised; any other reply
     * resets the count and tells the delegate.
     */
    private void registerHub() {
        try {
            // Attempts run while the count is 0 to 10, so there are at most 11 register calls. The
            // count goes back to 0 after giving up, so a later registration starts afresh.
            if (registerRetryCount > 10) {
                logger.info("register hub failed, retry count exceeded");
                registerRetryCount = 0;
                disconnect();
                return;
            }
            logger.debug("try registering attempt:" + (registerRetryCount + 1));
            SignalRFuture<JsonElement> registerFuture = messagingHub.invoke(JsonElement.class, "register", "Fluency Mobile Android");
            logger.debug("Registering the hub");
            registerFuture.done(new Action<JsonElement>() {
                @Override
                public void run(JsonElement reply) throws InterruptedException {
                    logger.info("c: " + reply.toString());
                    JsonElement jsonObject = reply.getAsJsonObject();
                    // toString gives the JSON text, so only a JSON boolean false takes the retry
                    // path; a string value "false" prints with its quotes and counts as success.
                    if (jsonObject.getAsJsonObject().get("Status").toString().equals("false")) {
                        logger.error("CONNECTION Error:" + jsonObject.getAsJsonObject().get("ErrorMessage"), "");
                        registerRetryCount++;
                        // wait needs the monitor of the object it is called on, hence the
                        // synchronized block; it pauses the thread running this done callback for
                        // one second.
                        synchronized (Thread.currentThread()) {
                            Thread.currentThread().wait(1000);
                        }
                        // Trace: attempt 1 runs at count 0; the eleventh false reply raises the
                        // count to 11, so this call gives up, resets and disconnects, after 11
                        // register invocations.
                        registerHub();
                    } else {

                        // Reset so a later registration starts at attempt 1; onHubConnected gets
                        // the full reply before connectionStarted is called.
                        registerRetryCount = 0;
                        delegate.onHubConnected(reply);

                        delegate.connectionStarted();

                    }
                }
            }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                    // A failed invoke is not retried and leaves the count unchanged; the delegate
                    // only gets a generic hub connection error.
                    error.printStackTrace();
                    logger.error("CONNECTION", error);
                    delegate.connectionError(new Exception("Hub connection error"));
                }
            });
        } catch (Exception ex) {
            // Errors thrown while starting the invoke are only logged, so the delegate hears
            // nothing in that case.
            logger.error("Registering to hub failed:", ex);
        }
    }

    @Override
    public void createGroup(final String conversationId, List<String> participants) {

    }

    @Override
    public void deleteGroup(final String conversationId) {

    }

    @Override
    public void disconnect() {
        // Calls disconnect and then stop on the current connection, printing and swallowing any
        // exception; with no connection yet it only logs.
        if (connection != null) {
            try {
                logger.info("Hub connection disconnected");
                connection.disconnect();
                connection.stop();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            logger.debug("Connection object null");
        }

    }

    @Override
    public void establishMessagingConnection(String url, String samlToken, String appName) {
        // The settings are stored before the task starts because JoinHub reads them from the
        // fields; the method returns without waiting for the connection.
        this.connectionURL = url;
        this.samlToken = samlToken;
        this.appName = appName;

        AsyncTask<Void, Void, Void> task = new JoinHub();
        // From Honeycomb on, execute uses AsyncTask's serial executor, where this task's wait of
        // up to 600 seconds would hold up the send and ack tasks started with execute; the thread
        // pool runs it beside them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    public void executeCommand(Command command) {

    }

    /**
     * Skips if a start is under way; otherwise it replaces the connection, adds the token header,
     * sets up the proxy, starts the transport and blocks until start completes or 600 seconds
     * pass.
     */
    private class JoinHub extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... nothing) {

            logger.info("SIGNAL-RLoading platform components");
            Platform.loadPlatformComponent(new AndroidPlatformComponent());
            // A start still in progress is left alone; without this check a second call would
            // overwrite the connection field while the first start runs.
            if (connection != null && (connection.getState().equals(ConnectionState.Connecting) || connection.getState().equals(ConnectionState.Reconnecting))) {
                logger.info("Hub Connection already in progress");
                return null;
            }
            connection = new HubConnection(connectionURL, "", true, new SignalRLogger() {
                @Override
                public void log(String message, LogLevel logLevel) {

                    if (logLevel == LogLevel.Information) {
                        logger.info(message);
                    } else {
                        logger.debug(message);
                    }
                }
            });
            // samlToken must be set before this runs; NO_WRAP keeps the encoded header value on
            // one line.
            String b64 = Base64.encodeToString(samlToken.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            connection.getHeaders().put("SAMLTOKEN", b64);
            if ((!connection.getState().equals(ConnectionState.Connecting) && !connection.getState().equals(ConnectionState.Reconnecting))) {
                // SignalR hub proxies and their subscriptions have to exist before the connection
                // starts, so both are set up before connection.start.
                messagingHub = connection.createHubProxy("FreedomHub");
                System.out.println("Calling handleServerCallbacks:" + String.valueOf(messagingHub));
                handleServerCallbacks(messagingHub);
                try {
                    logger.info("SIGNAL-R:Connecting to platform components");
                    final SignalRFuture<Void> awaitConnection = connection.start(transport);

                    connection.closed(new Runnable() {
                        @Override
                        public void run() {
                            logger.debug("Connection closed");
                        }
                    });
                    connection.connected(new Runnable() {
                        @Override
                        public void run() {
                            awaitConnection.done(new Action<Void>() {
                                @Override
                                public void run(Void aVoid) throws Exception {
                                    registerHub();
                                }
                            });
                        }
                    });
                    connection.error(new ErrorCallback() {
                        @Override
                        public void onError(final Throwable error) {
                            logger.debug("Error thrown");
                            // Trace: a null error or one without a message just logs and returns;
                            // a message that is the text "null" skips the delegate but still
                            // cancels; any other message is passed on and then cancels.
                            if (error == null) {
                                logger.error("Thowable error:" + error);
                                return;
                            }
                            if (error.getMessage() == null) {
                                logger.error("Thowable error:" + error);
                                return;
                            }
                            if (!error.getMessage().equals("null")) {
                                logger.info("Error in connection:" + error.getMessage());
                                error.printStackTrace();
                                delegate.connectionError(new Exception(error.getMessage()));

                            }

                            // cancel(true) marks this task cancelled and interrupts its thread, so
                            // a doInBackground still blocked in the wait below ends in the catch.
                            cancel(true);

                        }
                    });
                    logger.info("SecuredMessaging:" + awaitConnection);
                    logger.debug("awaiting connection");
                    // Blocks for up to 600 seconds; a timeout, interruption or failed start lands
                    // in the catch and is only logged, so no connection id is stored.
                    awaitConnection.get(600, TimeUnit.SECONDS);
                    // The connection id exists only once start() has negotiated.
                    String hubConnId = connection.getConnectionId();
                    DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager()
                            .setHubConnectionId(hubConnId);
                    logger.info("SIGNAL-R+Getting response");
                } catch (Exception e) {
                    logger.error("SecuredMessagingError:", e);

                }

            } else {
                logger.info("Hub Connection already in progress");
            }

            return null;
        }


    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setConnectionURL(String connectionURL) {
        this.connectionURL = connectionURL;
    }

    public void setSamlToken(String samlToken) {
        this.samlToken = samlToken;
    }

    public boolean getConnectionState() {
        // True for Connected and also for Connecting and Reconnecting, so true does not mean
        // messages can go out now; the send and ack tasks check for Connected alone.
        if(connection == null) {
            return false;
        }
        else if (connection.getState().equals(ConnectionState.Connected) || connection.getState().equals(ConnectionState.Connecting) || connection.getState().equals(ConnectionState.Reconnecting)) {
            return true;
        }
        else {
            return false;
        }

    }

    @Override
    public void onMessageReceived(JsonElement jsonElement) {
        // Only prints and logs the element; nothing here is forwarded to the delegate.
        System.out.println("onMessageReceived:" + jsonElement.toString());
        logger.info("onMessageReceived:" + jsonElement.toString());
    }

    /**
     * Hub callbacks; the hub proxy calls these methods by name.
     */
    private class ClassForSubscribe {
        public void receiveMessage(Object rawMessage) {

            // Whether or not the ReceivedMessage deserialization succeeds, the raw object is
            // logged and passed to the delegate's messageReceived(Object); a payload that is not a
            // LinkedTreeMap fails the cast and is caught here.
            try {
                ReceivedMessage message = new ReceivedMessage();
                message.deserializeJsonMessage((LinkedTreeMap) rawMessage);
            } catch (Exception ex) {
                logger.error("Error in receiving message", ex);
                ex.printStackTrace();
            }
            logger.info("RECEIVED MESSAGE==: " + rawMessage.toString());

            delegate.messageReceived(rawMessage);
        }
    }

    @Override
    public void sendMessage(SendMessage send) {
        // Each call starts a new task with its own retry count; with execute these run one at a
        // time on AsyncTask's serial executor from Honeycomb on.
        SendMessageToService sendMessageToService = new SendMessageToService();
        sendMessageToService.execute(send);
    }

    @Override
    public void sendReceivedAck(String conversationId, String localMessageId) {
        AckMessageToService ackMessageToService = new AckMessageToService();
        // The ack constructor takes the local message id before the conversation id, the reverse
        // of this method's parameters.
        MessageReceptionAck ack = new MessageReceptionAck(localMessageId, conversationId, true);
        ackMessageToService.execute(ack);

    }

    @Override
    public void subscribeForEventStatus(final String conversationId, final String participantId) {

    }

    @Override
    public void unsubscribeFromEventStatus(final String conversationId, final String participantId) {

    }

    /**
     * Sends one receipt ack through the hub's receiptAck method, calling doInBackground again
     * without pausing while the connection is not Connected; success and invoke failure are only
     * logged.
     */
    private class AckMessageToService extends AsyncTask<MessageReceptionAck, Void, String> {
        private int retryCount = 0;

        @Override
        protected String doInBackground(MessageReceptionAck... messages) {
            MessageReceptionAck message = messages[0];
            // The outer catch logs every other Throwable, which ends the task with no callback.
            try {
                try {
                    logger.debug("trying to send ack for the message:" +message);
                    if (!connection.getState().equals(ConnectionState.Connected)) {
                        // Trace: checks run at counts 0 to 10 and each retries; the twelfth failed
                        // check, at count 11, resets the count and gives up. The recursive call's
                        // result is dropped.
                        if (retryCount > 10) {
                            retryCount = 0;
                            delegate.connectionError(new Exception("Hub connection error"));
                            return "";
                        } else {
                            System.out.println("Connection broke");
                            retryCount++;
                            doInBackground(messages[0]);
                            return "";
                        }

                    }
                    System.out.println("Read measage ackback:" + message);

                    // The task returns right after invoking; the done and error handlers run later
                    // and only log.
                    messagingHub.invoke(LinkedTreeMap.class,
                            "receiptAck", message.serializeMessage()
                    )
                            .done(new Action<LinkedTreeMap>() {
                                @Override
                                public void run(LinkedTreeMap reply) {
                                    logger.info("SENT ACK:successful");
                                }
                            }).onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            logger.error("SENT ACK", error);
                        }
                    });
                } catch (WebsocketNotConnectedException we) {
                    // A closed websocket is reported as a connection error and the secured message
                    // manager is told to disconnect; the ack is not retried.
                    logger.error("Websocket error:", we);
                    delegate.connectionError(new Exception("Hub connection error"));
                    System.out.println("connection status:" + connection.getState());
                    DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager()
                            .disconnect();
                }
            } catch (Throwable t) {
                logger.error("Error in sending ack", t);
            }
            return "";
        }
    }


    /**
     * Sends one message through the hub's sendMessage method; a reply becomes a MesageSentAck for
     * the delegate, while a give-up, invoke error or other failure marks the message as not sent
     * in the secured message manager.
     */
    private class SendMessageToService extends AsyncTask<SendMessage, Void, String> {
        private int retryCount = 0;

        @Override
        protected String doInBackground(SendMessage... messages) {
            SendMessage message = messages[0];
            try {
                try {
                    if (!connection.getState().equals(ConnectionState.Connected)) {
                        // Same limit as the ack task, but each retry first sleeps: up to 11
                        // one-second pauses, about 11 seconds, before the delegate and the manager
                        // hear of the failure.
                        if (retryCount > 10) {
                            retryCount = 0;
                            delegate.connectionError(new Exception("Hub connection error"));
                            DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager()
                                    .notifyMessageSentStatus(message.getConversationId(), message.getLocalMessageId(), message.getLocalMessageId(), false);
                            return "";
                        } else {
                            System.out.println("Connection broke");
                            retryCount++;
                            // The retry is recursion on the same message, after a one-second wait.
                            Thread.sleep(1000);
                            doInBackground(messages[0]);
                            return "";
                        }

                    }

                    messagingHub.invoke(LinkedTreeMap.class,
                            "sendMessage", message.serializeMessage()
                    )
                            .done(new Action<LinkedTreeMap>() {
                                @Override
                                public void run(LinkedTreeMap reply) {
                                    logger.info("SENT MESSAGE:successful");
                                    MesageSentAck mesageSentAck = new MesageSentAck();
                                    mesageSentAck.setLocalMessageId(message.getLocalMessageId());
                                    logger.debug("setting local message id for reference:" +message.getLocalMessageId());
                                    mesageSentAck.deserializeJsonMessage(reply);
                                    delegate.messageSentToServer(mesageSentAck);

                                }
                            }).onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            // An invoke error marks the message as not sent but, unlike the
                            // closed-websocket case below, does not call the delegate.
                            logger.error("SENT MESSAGE ERROR", error);
                            DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager()
                                    .notifyMessageSentStatus(message.getConversationId(), message.getLocalMessageId(), message.getLocalMessageId(), false);
                        }
                    });
                } catch (WebsocketNotConnectedException we) {
                    // On a closed websocket the delegate gets a MesageSentAck built from a null
                    // reply, with the local id set here, then a connection error, and the manager
                    // is told to disconnect.
                    logger.error("Error in sending message", we);
                    DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager()
                            .notifyMessageSentStatus(message.getConversationId(), message.getLocalMessageId(), message.getLocalMessageId(), false);
                    MesageSentAck mesageSentAck = new MesageSentAck();
                    mesageSentAck.setLocalMessageId(message.getLocalMessageId());
                    logger.debug("setting local message id for reference:" +message.getLocalMessageId());
                    mesageSentAck.deserializeJsonMessage(null);

                    delegate.messageSentToServer(mesageSentAck);
                    delegate.connectionError(new Exception("Hub connection error"));
                    DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager()
                            .disconnect();
                }
            } catch (Throwable t) {
                // Other failures end here too, such as an InterruptedException from the sleep or a
                // null connection before the first connect, and the message is marked as not sent.
                logger.error("Error in sending message", t);
                DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager()
                        .notifyMessageSentStatus(message.getConversationId(), message.getLocalMessageId(), message.getLocalMessageId(), false);
            }
            return "";
        }
    }
}
