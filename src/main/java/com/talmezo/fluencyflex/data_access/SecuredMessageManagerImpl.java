/*
 * Keeps the secured messages of the current user in an in-memory map from local message id to
 * Message. The map is loaded lazily from SecuredMessageLocalStorage and written back whole on
 * every change, under one static read-write lock. Conversation and group views are built from this
 * map. The class talks to a messaging hub through SecuredMessagingAgent, and to REST endpoints
 * under the auxiliary URL with a relying party token. setRelyingPartyToken must succeed first:
 * downloadAttachments, getUnreadMessages, searchUser and uploadAttachment return false, null or ""
 * while the token is null or empty, and joinHub fetches it instead of connecting. Messages that
 * have been read are removed by deleteExpiredMessage once their minutes-based TTL runs out.
 */
package com.talmezo.fluencyflex.data_access;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.mmnet.mmodal.com.activeauthentication.RPTokenParser;
import android.mmnet.mmodal.com.activeauthentication.RPTokenRequestFactory;
import android.mmnet.mmodal.com.activeauthentication.RPTokenRequestParameters;
import android.mmnet.mmodal.com.activeauthentication.TokenRequestor;
import android.mmnet.mmodal.com.activeauthentication.WebServiceCaller;
import android.mmnet.mmodal.com.activeauthentication.util.RequestUtil;
import android.util.Base64;
import android.util.Pair;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.beans.HTTPAuth;
import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.MhaWebServiceUtility;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.data_access.local_storage.SecuredMessageLocalStorage;
import com.talmezo.fluencyflex.gui.secured_message.Conversation;
import com.talmezo.fluencyflex.gui.secured_message.ConversationGroup;
import com.talmezo.fluencyflex.gui.secured_message.MessageDelegate;
import com.talmezo.fluencyflex.gui.secured_message.RecipientList;
import com.talmezo.fluencyflex.smessage_attachment.MessageDataOutputStreamImpl;
import com.talmezo.mmnet.securedmessaging.dto.SendMessage;
import com.talmezo.mmnet.securedmessaging.service.SecuredMessagingAgent;
import com.talmezo.mmnet.securedmessaging.service.SecuredMessagingAgentImpl;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Several methods call back into the manager through
 * DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager() instead of this.
 * Those calls reach whatever instance that component returns, so the cached map and token are
 * shared only when it returns this same object.
 */
public class SecuredMessageManagerImpl implements SecuredMessageManager {
    /**
     * Captures the generic HashMap<String, Message> type, so the storage can deserialize values as
     * Message. The same Type is passed to every load and save, so both sides agree on the stored
     * shape.
     */
    private static final Type messageMapType = new TypeToken<HashMap<String, Message>>() {}.getType();
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(SecuredMessageManagerImpl.class.getSimpleName());
    /**
     * Static, so it is shared by all instances. deleteExpiredMessage and both saveMessage
     * overloads take the write lock, and getAllMessageList takes the read lock. Because the lock
     * is reentrant, a thread that holds the write lock can take it again. deleteExpiredMessage
     * relies on this when deleteMessage calls saveMessage(Map) inside the sweep.
     */
    private static final ReadWriteLock messageListLock = new ReentrantReadWriteLock();
    /**
     * Fallback hub status. It is read only when messagingAgent is null; otherwise the agent's own
     * connection state is reported.
     */
    private Boolean isHubConnected=false;
    /**
     * Recomputed on every forced getAllMessageList call. It counts the messages whose getIsRead is
     * false.
     */
    private int unReadMessageCount=0;
    /**
     * Counts joinHub calls since the last reset. Starting from 0, calls 1 to 11 increment it up to
     * 11. Call 12 sees 11 > 10, resets it to 0 and returns without trying, so at most 11 attempts
     * run between resets.
     */
    private int joinHubRetryCount=0;
    /**
     * Set through setHubConnectionId. It is sent as the connectionId query parameter of attachment
     * downloads and stays an empty string until set.
     */
    private String hubConnectionId="";
    private MessageDelegate messageDelegate;
    private SecuredMessagingAgent messagingAgent;
    /**
     * Assigned only in setRelyingPartyToken. Every REST call sends it Base64-encoded in the
     * SAMLTOKEN header.
     */
    private String relyingPartyToken;
    private static final DateFormat DATE_TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Thumbnail bytes held in memory. saveMessageToLocal stores them under the message's local id,
     * so a later thumbnail for another attachment of the same message replaces the earlier entry.
     */
    private Map<String,byte[]> attachmentThumbData = new HashMap();
    /**
     * List built by the last forced getAllMessageList call. An unforced call returns it unchanged,
     * so it is null before the first forced call.
     */
    List<Message> msgList;
    /**
     * Cache of local message id to Message. It is null until loaded, is replaced by
     * getRawAllMessageList and saveMessage(Map), and is mutated in place by deleteMessage and
     * saveMessage(Message).
     */
    private Map<String, Message> messageMap;

    /**
     * Decides whether the current user wrote the message. The user's id comes from the HTTP auth
     * user name, or else from the preference stored under the login user name. Double quotes are
     * stripped from it, and both sides are trimmed before comparison, so a stored value "\"u1\""
     * matches an author id " u1 ". One of the two sources must yield an id: if both are null, the
     * replace call throws NullPointerException.
     */
    private Boolean Isme(Message message){
        String currentUserId = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getHttpAuth().getMhaUserName();

        if(currentUserId==null){
            currentUserId=DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getMhaUserId(DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername());
            System.out.println("Messageinfo:username:"+currentUserId);
        }
        currentUserId=currentUserId.replace("\"","");
        System.out.println("Messageinfo:all:"+message.getAuthorId()+","+currentUserId+","+message.getMessageText()+","+message.getMessageId()+",");
        if(message.getAuthorId().trim().equals(currentUserId.trim())){
            System.out.println("Messageinfo:Isme:"+message.getAuthorId()+","+currentUserId+","+message.getMessageText());
            return true;
        }
        return false;
    }


    /**
     * Returns the device clock as a Date, which is an instant independent of time zone. The expiry
     * sweep and sendMessage both use it, so their timestamps share one clock.
     */
    public static Date getCurrentTime() {
        DATE_TIME_FORMAT.getCalendar();
        return Calendar.getInstance().getTime();
    }
    static {
        DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Posts the given JSON to the url with the token in the SAMLTOKEN header
     * @param client
     * @param url
     * @param json
     * @param token
     * @return response body, or null on error
     */
    public static String invokeRESTRequest(OkHttpClient client,String url,String json,String token){
        String response=null;
        if(DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue() == Connections.DEV) {
            try {
                if(((FlexApplication) DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).isClass("com.talmezo.fluencyflex.data_access.internal.web_services.util.TrustManagerManipulator")){
                    Class<?> clazz = Class.forName("com.talmezo.fluencyflex.data_access.internal.web_services.util.TrustManagerManipulator");
                    Method method = clazz.getDeclaredMethod ("allowAllSSL");
                    method.invoke (null);
                    logger.debug("Trustmanager loaded");
                } else{
                    logger.debug("Trustmanager not loaded");
                }
            } catch (Exception e) {
                logger.error("Error while loading trust manager:",e);
            }
        }
        Response responseObj = null;
        try {
            // The JSON string is sent unchanged as the POST body with media type application/json.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("Connection","keep-alive");
            builder.addHeader("Content-Type","application/json");
            builder.addHeader("action","http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue");
            builder.addHeader("Accept","application/json");
            builder.addHeader("Agent","SignalR (lang=Java; os=android; version=2.0)");
            // Callers pass the Base64-encoded relying party token here. The server sees the token
            // only through this header.
            builder.addHeader("SAMLTOKEN",token);
            builder.post(body);
            responseObj = client.newCall(builder.build()).execute();
            int status = responseObj.code();
            // Only statuses other than 200 and 500 are logged. The body is read and returned for
            // every status, so a 500 error body reaches the caller like a normal response.
            if (status != 200 &&status != 500) {
                logger.info("Response Error POST: " + status + " " + responseObj.message());
            }
            // Reads the whole body into memory as a string. Any exception, from the call or from
            // reading, is caught below and turns into a null return.
            response = responseObj.body().string();
        } catch (Exception e) {
            logger.error("The following Error occurred while making the server request: " + e.getMessage() + "  - printing stacktrace:", e);
        } finally{
            try {
                // Closing in finally releases the connection even when reading the body failed.
                // Exceptions thrown while closing are ignored, so they never replace the result.
                if (responseObj != null ) {
                    responseObj.body().close();
                }
            } catch (Exception e) {}
        }
        return response;

    }

    /**
     * Get content byte array
     * @param client
     * @param url
     * @param json "NOJSON" to omit the Content-Type header
     * @param token
     * @return response bytes, or null on error
     */
    public static byte[] invokeRESTRequestByGET(OkHttpClient client,String url,String json,String token){
        byte[] response=null;
        if(DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue() == Connections.DEV) {
            try {
                if(((FlexApplication) DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).isClass("com.talmezo.fluencyflex.data_access.internal.web_services.util.TrustManagerManipulator")){
                    Class<?> clazz = Class.forName("com.talmezo.fluencyflex.data_access.internal.web_services.util.TrustManagerManipulator");
                    Method method = clazz.getDeclaredMethod ("allowAllSSL");
                    method.invoke (null);
                    logger.debug("Trustmanager loaded");
                } else{
                    logger.debug("Trustmanager not loaded");
                }
            } catch (Exception e) {
                logger.error("Error while loading trust manager:",e);
            }
        }
        Response responseObj = null;
        try {
            Request request =null;
            // The json argument only acts as a flag, because a GET carries no body. "NOJSON" omits
            // the Content-Type header, and any other value adds it. A null json throws here,
            // inside the try, so the method logs the error and returns null.
            if(!json.equals("NOJSON")) {
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("Connection", "keep-alive");
                builder.addHeader("Content-Type", "application-json");
                builder.addHeader("Agent", "SignalR (lang=Java; os=android; version=2.0)");
                builder.addHeader("SAMLTOKEN", token);
                builder.get();
                request = builder.build();
            }else{
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("Connection","keep-alive");
                builder.addHeader("Agent","SignalR (lang=Java; os=android; version=2.0)");
                builder.addHeader("SAMLTOKEN",token);
                builder.get();
                request = builder.build();
            }
            responseObj = client.newCall(request).execute();
            int status = responseObj.code();
            if (status != 200 &&status != 500) {
                logger.info("Response Error GET", "Response Error GET: " + status + " " + responseObj.message());
            }
            // Returns the raw bytes, so callers can store binary attachments unchanged. Callers
            // that expect text decode the bytes themselves.
            response =responseObj.body().bytes();
        } catch (Exception e) {
            logger.error("The following Error occurred while making the server request: " + e.getMessage() + "  - printing stacktrace:", e);
        } finally{
            try {
                if (responseObj != null ) {
                    responseObj.body().close();
                }
            } catch (Exception e) {}
        }
        return response;

    }

    public static String invokeRestRequestForUpload(OkHttpClient client, String url, String absFileName, String fileName,String token){
        if(DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue() == Connections.DEV) {
            try {
                if(((FlexApplication) DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).isClass("com.talmezo.fluencyflex.data_access.internal.web_services.util.TrustManagerManipulator")){
                    Class<?> clazz = Class.forName("com.talmezo.fluencyflex.data_access.internal.web_services.util.TrustManagerManipulator");
                    Method method = clazz.getDeclaredMethod ("allowAllSSL");
                    method.invoke (null);
                    logger.debug("Trustmanager loaded");
                } else{
                    logger.debug("Trustmanager not loaded");
                }
            } catch (Exception e) {
                logger.error("Error while loading trust manager:",e);
            }
        }
        Response responseObj = null;
        String response = null;
        try{
            File file = new File(absFileName);
            // The file's existence is only logged. A missing file fails when the body is written
            // during execute, and the catch turns that into a null return.
            if(file.exists())
                logger.debug("Attachment file available to upload");
            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("type", "POST")
                    .addFormDataPart("processData", "false")
                    .addFormDataPart("contentType", "false")
                    .addFormDataPart("dataType", "json")
                    .addFormDataPart("image", file.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file));

            MultipartBody requestBody = multipartBuilder.build();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("Connection", "keep-alive");
            builder.addHeader("Content-Type", "application/json");
            builder.addHeader("action", "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue");
            builder.addHeader("Accept", "application/json");
            builder.addHeader("Agent", "SignalR (lang=Java; os=android; version=2.0)");
            builder.addHeader("SAMLTOKEN", token);
            builder.post(requestBody);
            responseObj = client.newCall(builder.build()).execute();
            int status = responseObj.code();
            if (status != 200 &&status != 500) {
                logger.info("Response Error GET", "Response Error GET: " + status + " " + responseObj.message());
            }
            // Returns the server's reply as text. uploadAttachment hands it unchanged to its
            // caller, and a null here means the request failed.
            response = responseObj.body().string();
        }
        catch(Exception e){
            logger.error("The following Error occurred while making the server request: " + e.getMessage() + "  - printing stacktrace:", e);
        }
        finally {
            try {
                if (responseObj != null) {
                    responseObj.body().close();
                }
            } catch (Exception e) {}
        }
        return response;
    }


    /**
     * This method will broadcast the hub connection status
     */
    @Override
    public void broadcastConnectivity() {
        // The intent carries no extras. Receivers learn the new state by calling
        // getIsHubConnected, and LocalBroadcastManager delivers it only inside this app's process.
        logger.debug("sending broadcast on hub connection");
        Intent intent = new Intent("hub_connection_status");
        LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).sendBroadcast(intent);
    }

    /**
     * This method will broadcast message return action
     */
    @Override
    public void broadcastMessageReturned() {
        logger.debug("sending broadcast on new message");
        // The conversation list is rebuilt before receivers are told. That reload refreshes the
        // message list, the unread count and the stored conversation ids and recipients. The
        // returned list itself is discarded.
        DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getConversations();
        Intent intent = new Intent(SecuredMessageManager.MESSAGE_RETURNED_ACTION);
        LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).sendBroadcast(intent);
    }

    /**
     * sweep the current message list for the expired messages
     */
    public void deleteExpiredMessage() {

        logger.debug("inside deleteExpiredMessage");

        // Nothing is swept until the map has been loaded, so expiry waits for the first load or
        // save.
        if (messageMap == null) {
            return;
        }
        Integer secureMessageTTL = null;
        // The setting value is a number of minutes. It is parsed outside the try, so a non-numeric
        // value throws NumberFormatException out of this method and nothing is deleted.
        UserSetting userSetting = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("SecureMessageTTL");
        if (userSetting != null) {
            secureMessageTTL = Integer.parseInt(userSetting.getValue());
            logger.debug("secureMessageTTL:" + secureMessageTTL);
        }
        // Without the setting, no message expires.
        if (secureMessageTTL != null) {
            // The write lock is held for the whole sweep, including the deletes. Readers in
            // getAllMessageList therefore never see a half-swept map.
            messageListLock.writeLock().lock();
            try {
                // Expired messages are collected first and deleted after iterating, because
                // deleteMessage removes entries from the same map. Removing them inside the loop
                // would break the iterator.
                List<Message> expiredMessages = new ArrayList<>();
                Iterator<Map.Entry<String, Message>> it = messageMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Message> pair = it.next();
                    logger.debug("message read time:" + pair.getValue().getMessageReadTime());
                    // Messages with no read time never expire. The user's own messages whose sent
                    // status is explicitly false are also kept; a null sent status does not
                    // protect them.
                    if (pair.getValue().getMessageReadTime() == null || (Isme(pair.getValue()) && (pair.getValue().getSentStatus() != null && !pair.getValue().getSentStatus())))
                        continue;
                    // Compares whole seconds. With a TTL of 5 the limit is 300 s: a message read
                    // at 1000 s is still kept at 1300 s and collected at 1301 s.
                    if((getCurrentTime().getTime() / 1000) > ((pair.getValue().getMessageReadTime().getTime() / 1000) + (secureMessageTTL * 60))){
                        expiredMessages.add(pair.getValue());
                    }
                }
                for (Message expiredMessage : expiredMessages) {
                    deleteMessage(expiredMessage);
                }
            } catch (ConcurrentModificationException e) {
                logger.debug("Delete expired message will be postponed");
            } finally {
                messageListLock.writeLock().unlock();
            }
        }
    }

    /**
     * delete the given message
     *
     * @param message
     */
    public void deleteMessage(Message message) {
        // Does nothing on a null or empty map. The map is keyed by getMessageId, the local id.
        if (messageMap != null && !messageMap.isEmpty()) {
            logger.info("deleting the message: " + message.getMessageId());
            if (messageMap.get(message.getMessageId()) == null) {
                logger.info("the message:" + message.getMessageId() + " does not exists in the map");
                return;
            }
            // An unread message is never deleted, even on a direct call. The check reads the flag
            // of the passed object, not of the copy in the map.
            if(!message.getIsRead()) {
                return;
            }
            // The entry is removed before the files are deleted and the map is persisted.
            // saveMessage(Map) writes the whole map and keeps this same map as the cache.
            messageMap.remove(message.getMessageId());
            DependencyInjectionDelegate.getMessageDataComponent().attachmentFileHelper().deleteAttachmentFilesForMessage(message);
            saveMessage(messageMap);
            logger.debug("sending broadcast on deleting message");
            // One "message_delete_status" broadcast is sent per deleted message, so a sweep that
            // deletes three messages sends three.
            Intent intent = new Intent("message_delete_status");
            LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).sendBroadcast(intent);

        }
    }

    /**
     * This method will disconnect message hub
     *
     * @return true if the hub was disconnected
     */
    @Override
    public Boolean disconnect() {
        // A missing agent is only logged. The method still returns true, and the finally block
        // still marks the hub as disconnected.
        if (messagingAgent == null) {
            logger.info("messaging agent is null");
        }
        try {
            logger.info("Disconnecting the message hub");
            if (messagingAgent != null)
                messagingAgent.disconnect();

            return true;
        } catch (Exception e) {
            logger.error("Error in connecting hub", e);
            return false;
        } finally {
            // Runs on both success and failure, before the value is returned. The agent is kept,
            // so a later joinHub reuses it; and because getIsHubConnected asks the agent first,
            // the false status is shown only when no agent exists.
            setHubStatus(false);
            broadcastConnectivity();
        }
    }
    /**
     * Download attachments for a message
     * @param message
     * @return
     */
    @Override
    public boolean downloadAttachments(Message message) {
        if(message==null){
            return false;
        }
        // A null attachment list throws inside the try below, so the method returns false.
        List<Pair<String, String>> attachmentDetails = message.getAttachments();

        if(relyingPartyToken==null){
            logger.info("relying party token for freedom auxillary is null");
            return false;
        }
        if(!(relyingPartyToken.getBytes(StandardCharsets.UTF_8).length > 0)){
            logger.info("relying party token for freedom auxillary is empty");
            return false;
        }
        try {
            // NO_WRAP keeps the Base64 text on one line, because a line break cannot appear inside
            // the SAMLTOKEN header value.
            String querytoken = Base64.encodeToString(relyingPartyToken.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            logger.debug("token from search obtained");
            for (Pair<String, String> attachment : attachmentDetails) {
                // Attachments already stored for this message are skipped. Calling again fetches
                // only the ones still missing.
                if (DependencyInjectionDelegate.getMessageDataComponent().attachmentFileHelper().haveAttachmentForMessage(message, attachment.first)) {
                    logger.debug("Skipping download attachment:" + attachment.first);
                    continue;
                }
                logger.debug("calling the url : " + URLUtil.getFreedomAuxilaryURL() + "/Attachments/Download/" + "?fileId=" + attachment.first + "&messageId=" + message.getRemoteMessageId() + "&connectionId=" + hubConnectionId);
                // "NOJSON" makes the GET omit the Content-Type header. The remote message id is
                // trimmed, while the file id and hub connection id are put into the query as they
                // are.
                byte[] respdata  = invokeRESTRequestByGET(MhaWebServiceUtility.getOkHttpClient(),URLUtil.getFreedomAuxilaryURL() + "/Attachments/Download/"+"?fileId="+attachment.first+"&messageId="+message.getRemoteMessageId().trim()+"&connectionId="+hubConnectionId,"NOJSON",querytoken);
                // A null response, from a failed request, throws on .length. The catch then
                // returns false, and the remaining attachments are skipped. An empty body is
                // skipped quietly, and the method still returns true. Bytes are stored with a null
                // path, so saveMessageToLocal writes them and tries to make a thumbnail from them.
                if(respdata.length > 0)
                    DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().saveMessageToLocal(message,attachment.first,null,respdata);
            }
        }catch(Exception e){
            logger.error("Error in downloading the attachment:",e);
            return false;
        }
        return true;
    }

    /**
     * Get the raw messageMap and put it in a list and return it
     * @return
     */
    @Override
    public List<Message> getAllMessageList(boolean force){

        // With force false the cached msgList is returned unchanged. It can be stale, or null
        // before the first forced call.
        if(force) {
            logger.debug("getting the secured messageMap");
            SecuredMessageLocalStorage securedMessageLocalStorage = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().securedMessageLocalStorage();
            // The map is loaded only when it is not cached. If storage also returns null, an empty
            // list is returned, and msgList and the unread count stay as they were.
            if (messageMap == null) {
                messageMap = securedMessageLocalStorage.getSecureMessageMap(messageMapType);
                if (messageMap == null)
                    return new ArrayList<>();
            }
            // The sweep runs before the read lock is taken. A thread holding the read lock of a
            // ReentrantReadWriteLock cannot then acquire its write lock, which
            // deleteExpiredMessage needs.
            deleteExpiredMessage();
            // Each forced call builds a fresh list. Callers such as getConversations sort the list
            // they receive, and that does not reorder a list handed out earlier.
            msgList = new ArrayList<>();
            messageListLock.readLock().lock();
            try {
                Iterator<Map.Entry<String, Message>> it = messageMap.entrySet().iterator();
                // The count is reset inside the lock and rebuilt from the same pass that fills the
                // list, so the two always agree.
                unReadMessageCount = 0;
                while (it.hasNext()) {
                    Map.Entry<String, Message> pair = it.next();
                    msgList.add(pair.getValue());
                    if (!pair.getValue().getIsRead())
                        unReadMessageCount++;
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            } finally {
                messageListLock.readLock().unlock();
            }
        }
        return msgList;
    }

    @Override
    public byte[] getAttachmentBinaryData(String messageId){
        // Returns the bytes stored under this key, or null. saveMessageToLocal stores thumbnails
        // under the message's local id.
        return attachmentThumbData.get(messageId);
    }

    /**
     * Get all the group of conversations
     * @return
     */
    @Override
    public List<ConversationGroup> getConversationGroups(){
        // Each call recomputes every conversation, which forces a reload of the message list.
        List<Conversation> conversations = getConversations();
        List<ConversationGroup> conversationGroups = new ArrayList<>();
        Map< String, List<Conversation> >group_map = new HashMap<String, List<Conversation>>();
        Set<String> group_names = new HashSet<>();
        if(conversations!=null) {
            for (Conversation conversation : conversations) {
                System.out.println("Conversations: for conversation:" + conversation.getConversationId() + " " + conversation.getDisplayText());
                List<Conversation> groupConversations = new ArrayList<>();
                // Conversations are grouped by exact display text. For example, A and C shown as
                // "X" and B shown as "Y" give groups X [A, C] and Y [B]. A null display text also
                // works as a HashMap key.
                if (group_map.get(conversation.getDisplayText()) != null)
                    groupConversations = group_map.get(conversation.getDisplayText());
                System.out.println("Conversations: existing:" + group_map);
                if (groupConversations != null) {
                    groupConversations.add(conversation);
                    group_map.put(conversation.getDisplayText(), groupConversations);
                }
            }
        }

        // Groups come out in HashMap iteration order, not by date. Within a group, conversations
        // keep the newest-first order of getConversations.
        for (Map.Entry<String,  List<Conversation>> entry : group_map.entrySet()) {

            ConversationGroup conversationGroup = new ConversationGroup(entry.getKey(),entry.getValue());
            conversationGroups.add(conversationGroup );

        }
        return conversationGroups;
    }
    /**
     * list of unique conversations, including stored conversations that have no messages left
     *
     * @return
     */
    @Override
    public List<Conversation> getConversations() {

        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        // Forces a reload, so expired messages are swept and the unread count is refreshed as a
        // side effect.
        List<Message> messageList = getAllMessageList(true);
        // A comma-separated list of conversation ids stored for this user. It must be non-null,
        // because equals is called on it below.
        String existingConverId = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getUniqueSecureMessageConversations(user.getUsername());
        Set<String> uniqueConversationIds = new HashSet<>();
        List<Conversation> conversations = new ArrayList<>();
        if (messageList.size() > 0) {
            try {
                // Sorts newest first by created date. A null date makes the comparison throw; the
                // error is logged, and the list is used in whatever order it was left.
                Collections.sort(messageList, new Comparator<Message>() {
                    @Override
                    public int compare(Message o1, Message o2) {
                        return o2.getCreatedDate().compareTo(o1.getCreatedDate());
                    }
                });

            } catch (Exception e) {
                logger.error("Error in comparison and sorting", e);
            }
        }
        // After the newest-first sort, the first message seen for each conversation id is its
        // newest. Each Conversation therefore wraps its latest message, and later messages of the
        // same conversation are skipped.
        for (Message message : messageList) {
            Conversation conversation = new Conversation(message.getMessageConversationId(), message);
            if (uniqueConversationIds.contains(conversation.getConversationId()))
                continue;
            logger.debug("adding the conversation:" + message.getMessageConversationId());
            conversations.add(conversation);
            uniqueConversationIds.add(conversation.getConversationId());
            if (message.getRecipientUsers() != null) {
                // Recipients are stored as "id==name<>" per pair. For example, [(u1, Ann), (u2,
                // Bob)] gives "u1==Ann<>u2==Bob<>". The value comes from the newest message of the
                // conversation.
                String recipient_pref = "";
                for (Pair<String, String> p : message.getRecipientUsers()) {
                    recipient_pref += p.first + "==" + p.second + "<>";
                }
                if (!recipient_pref.equals(""))
                    DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setSecureMessageConversationRecipients(user.getUsername(), conversation.getConversationId(), recipient_pref);
            }

        }

        // Previously stored ids are merged in, so conversations whose messages have all been
        // deleted still appear.
        if (!existingConverId.equals("")) {
            String[] convIds = existingConverId.split(",");
            for (String conv : convIds) {
                uniqueConversationIds.add(conv);
            }
        }
        // The merged id set is written back only when there are messages, so a run with no
        // messages leaves the stored ids untouched.
        if (!uniqueConversationIds.isEmpty() && !messageList.isEmpty())
            DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setUniqueSecureMessageConversations(user.getUsername(), uniqueConversationIds);

        if (!uniqueConversationIds.isEmpty()) {
            for (String conversationId : uniqueConversationIds) {
                // Conversations already built from messages have non-empty lists and are skipped
                // here. Every other id gets a placeholder Conversation with a null message. Each
                // check forces a full reload of messages, twice per id.
                if (DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getMessageListForAConversation(conversationId)==null || DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getMessageListForAConversation(conversationId).isEmpty()) {
                    Conversation conversation = new Conversation(conversationId, null);
                    List<Physician> tempUsers = new ArrayList<>();
                    String recipients = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getSecureMessageConversationRecipients(user.getUsername(), conversationId);
                    if (!recipients.equals("")) {
                        System.out.println("recipientsFromPref:" + recipients);
                        // Splits the stored string back into pairs. String.split drops the
                        // trailing empty piece after the last "<>", and pieces without "==" are
                        // ignored. The first part is the recipient id and the second is the name.
                        String[] recipArray = recipients.split("<>");
                        for (String recipient : recipArray) {
                            String[] details = recipient.split("==");
                            if (details.length > 1)
                                tempUsers.add(new Physician(details[0], null, null, null, null, null, null, null,
                                        null, null, null, null, null, details[1], null, null,
                                        null, null, null, null, null, null, null, false,
                                        null, null, false));
                        }
                    }
                    conversation.setRecipients(new RecipientList(tempUsers));
                    conversations.add(conversation);
                }
            }
        }
        return conversations;
    }

    /**
     * List of conversations for a group
     * @param conversationGroup
     * @return
     */
    @Override
    public List<String> getConversationsForAGroup(ConversationGroup conversationGroup){
        // Recomputes every conversation and keeps the ids whose display text equals the group
        // name, in getConversations order. A null group name throws.
        List<Conversation> conversations = getConversations();
        List<String> conversationIds = new ArrayList<>();

        if(conversations!=null){
            for(Conversation conversation : conversations){
                if(conversationGroup.getGroupName().equals(conversation.getDisplayText()))
                    conversationIds.add(conversation.getConversationId());
            }
        }
        return conversationIds;
    }

    @Override
    public String getHubConnectionId(){
        return hubConnectionId;
    }

    /**
     * get the current status of the message hub
     *
     * @return
     */
    @Override
    public Boolean getIsHubConnected() {
        // The agent's live state takes priority. The isHubConnected field set by setHubStatus
        // matters only while there is no agent.
        if (messagingAgent != null) {
            return messagingAgent.getConnectionState();
        } else {
            return isHubConnected;
        }
    }

    @Override
    public Message getMessage(String localMessageId) {

        // The map is reloaded from storage when it is null or empty. If storage also returns null,
        // the get below throws NullPointerException.
        if(messageMap==null || messageMap.isEmpty())
            messageMap=getRawAllMessageList();

        System.out.println("messageMap:"+messageMap);
        return messageMap.get(localMessageId);

    }
    @Override
    public List<Message> getMessageListForAConversation(String conversationId){
        // Goes through the injected manager and forces a full reload, including an expiry sweep,
        // on every call.
        List<Message> messageList = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getAllMessageList(true);
        List<Message> tempList = new ArrayList<>();
        for(Message message : messageList){
            if(message.getMessageConversationId().equals(conversationId)){
                tempList.add(message);
            }
        }
        return tempList;
    }

    /**
     * This method will return raw messageMap map from local storage
     *
     * @return
     */
    @Override
    public Map<String, Message> getRawAllMessageList() {
        logger.debug("getting the raw messageMap");
        // Replaces the cache with the stored map and does not take the lock. Changes made in
        // memory and not yet saved are dropped.
        messageMap = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().securedMessageLocalStorage().getSecureMessageMap(messageMapType);
        return messageMap;
    }

    @Override
    public String getRelyingPartyToken(){
        return relyingPartyToken;
    }

    @Override
    public int getUnReadMessageCount(){
        return unReadMessageCount;
    }
    @Override
    public List<Message> getUnreadMessages(){
        OkHttpClient client = MhaWebServiceUtility.getOkHttpClient();
        if(relyingPartyToken==null){
            logger.info("relying party token for freedom auxillary is null");
            return null;
        }
        if(!(relyingPartyToken.getBytes(StandardCharsets.UTF_8).length > 0)){
            logger.info("relying party token for freedom auxillary is empty");
            return null;
        }

        String querytoken = Base64.encodeToString(relyingPartyToken.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        logger.debug("token from search obtained");
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        logger.debug("calling the url : " + URLUtil.getFreedomAuxilaryURL() + "/UserMessages/UnreceivedMessages");
        // An empty json string is not "NOJSON", so this GET sends the Content-Type header.
        byte[] unreadResp = invokeRESTRequestByGET(client,URLUtil.getFreedomAuxilaryURL() + "/UserMessages/UnreceivedMessages","",querytoken);
        if (unreadResp == null)
            return null;
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String tempResp = new String(unreadResp);
        logger.info("resp for unread:"+tempResp);
        JSONArray messageArray;

        try {
            messageArray = new JSONArray(tempResp);
            // Fetched messages are merged into a fresh load of the stored map, so messages already
            // stored are kept.
            Map<String, Message> messageMap = getRawAllMessageList();
            System.out.println("raw message:"+messageMap);
            if(messageMap==null)
                messageMap=new HashMap<>();
            logger.debug("parsing the unread message string:"+messageArray);
            for (int m=0;m<messageArray.length();m++) {
                // Each element is parsed in its own try, so one malformed message is skipped
                // without losing the others.
                try{
                        String senderDetail = ((JSONObject) messageArray.get(m)).getString("Sender");
                        JSONArray extData = (JSONArray) ((JSONObject) messageArray.get(m)).get("Extensions");
                        JSONObject senderDetails = (JSONObject) ((JSONObject) messageArray.get(m)).get("SenderDetails");
                        String date = ((JSONObject) messageArray.get(m)).getString("MessageSentDateTime");
                        // The sent time is read as "yyyy-MM-dd HH:mm:ss" in UTC. A value in any
                        // other shape throws, and that message is skipped.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date finalDate = formatter.parse(date);
                        String messageId = ((JSONObject) messageArray.get(m)).getString("MessageId");
                        String conversationId = ((JSONObject) messageArray.get(m)).getString("ConversationId");

                        // The message text is the Value of the first entry in Extensions. An empty
                        // Extensions array throws, and the message is skipped.
                        String extValue = ((JSONObject) extData.get(0)).getString("Value");
                        // A stored sender name is preferred. Without one, the name is built as
                        // last name, a space, then first name.
                        String senderFullName = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getMessageSenderNameReference(senderDetail);
                        if(senderFullName.equals(""))
                            senderFullName = senderDetails.getString("LastName") + " " +senderDetails.getString("FirstName");

                        // The remote MessageId serves as the map key, the local id and the remote
                        // id. Fetching the same message again therefore replaces the stored entry
                        // instead of duplicating it.
                        Message msg = new Message(messageId, conversationId, senderDetail, senderFullName, finalDate, extValue, false);
                        List<Pair<String, String>> recipientUsers = new ArrayList<>();
                        // The sender is recorded as the only recipient, so getConversations stores
                        // the sender as this conversation's recipient.
                        recipientUsers.add(new Pair<String, String>(senderDetail, senderFullName));
                        msg.setRecipientUsers(recipientUsers);
                        msg.setSentStatus(true);
                        msg.setRemoteMessageId(messageId);
                        messageMap.put(messageId,msg);
                        System.out.println("msg list :"+messageMap);
                        JSONArray attachmentArray = null;
                        try {
                            // A missing Attachments field is only logged, so the message is still
                            // stored.
                            attachmentArray = (JSONArray) ((JSONObject) messageArray.get(m)).get("Attachments");
                        }catch(Exception e){
                            logger.error("Error in getting attachments", e);
                        }
                        try {
                            if(attachmentArray!=null){
                                logger.debug("Attachments length:"+attachmentArray.length());
                                List<Pair<String, String>> attachments = new ArrayList<>();
                                if(attachmentArray.length()>0){
                                    for(int a =0;a<attachmentArray.length();a++){
                                        logger.debug("adding the attachment object to message"+((JSONObject) attachmentArray.get(a)).getString("FileId"));
                                        attachments.add(new Pair<String, String>(((JSONObject) attachmentArray.get(a)).getString("FileId"),((JSONObject) attachmentArray.get(a)).getString("FileName")));
                                    }

                                    msg.setAttachmentDetails(attachments);
                                    // Downloads run right away, one message at a time, before the
                                    // next element is parsed. A missing token makes
                                    // downloadAttachments return false without stopping the loop.
                                    downloadAttachments(msg);
                                }
                            }
                        }catch(Exception e){
                            logger.error("Error in parsing the attachment:",e);
                        }finally {
                            Isme(msg);
                        }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
            // The merged map is saved only when it is non-empty. saveMessage(Map) also makes it
            // the cached map.
            if(messageMap.size()>0)
                saveMessage(messageMap);

        } catch (JSONException e) {
            logger.error("error in auxillary search",e);
        }
        return null;
    }
    /**
     * join the secured messaging hub, fetching the relying party token when it is missing
     *
     * @param context
     * @param currentUser
     */
    @Override
    public void joinHub(Context context,User currentUser) {
        logger.debug("starting joinHub");
        // Past the retry limit the counter is reset, and status listeners are told, without
        // connecting.
        if(joinHubRetryCount>10){
            joinHubRetryCount=0;
            logger.info("joinHubRetryCount reset done, cannot join hub now");
            broadcastConnectivity();
            return;
        }else{
            joinHubRetryCount++;
        }
        logger.info("joinHubRetyrCount:"+joinHubRetryCount);
        if(messagingAgent==null)
            logger.info("messaging agent is null");
        try {
            // The agent and its delegate are created once and reused across calls and after
            // disconnect.
            if (messagingAgent == null) {
                // do this only when not already established
                if(messageDelegate==null)
                    messageDelegate = new MessageDelegate();
                messagingAgent = new SecuredMessagingAgentImpl(messageDelegate, context, true);
            }
            // The token is read through the injected manager, so it is the token held by that
            // instance.
            String token = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getRelyingPartyToken();
            if(token!=null && token.length()>0) {
                if (token != null) {
                    logger.debug("joining hub with relying party token");
                    messagingAgent.establishMessagingConnection(URLUtil.getIdentityHubURL(), token, "Fluency Mobile Android");
                    logger.debug("hope hub connection done");
                    // The counter is reset once establishMessagingConnection returns without
                    // throwing.
                    joinHubRetryCount = 0;
                    logger.info("joinHubRetryCount reset done, cannot join hub now");
                } else {
                    logger.debug("joining hub: getting RelyingParty Token from federated services");
                    DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().setRelyingPartyToken(currentUser.getHttpAuth(), context);
                }
            }else{
                logger.info("Cannot join Hub, token is empty or null");
                // setRelyingPartyToken calls joinHub again only on its reauthentication path. When
                // the first exchange succeeds, the hub is not joined until joinHub is called
                // again.
                DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().setRelyingPartyToken(currentUser.getHttpAuth(), context);
            }
        }catch(Exception e){
            // Exceptions are logged, and the incremented retry count stays in place.
            logger.error("Error in connecting hub", e);
        }
    }

    /**
     * this method will notify the inbox about the returned message
     *
     * @param modalMessageId
     * @param sourceMessageId remote id of the message
     * @param messageId local id of the message
     * @param sentStatus
     */
    @Override
    public void notifyMessageSentStatus(String modalMessageId, String sourceMessageId, String messageId, boolean sentStatus) {
        // getMessage reloads the map if it is empty, so the map is non-null on the next line.
        Message message = getMessage(messageId);
        logger.debug("notify message local message:"+String.valueOf(messageMap.get(messageId)));
        if (message != null) {
            logger.debug("Getting local message object"+message.toString());
            logger.debug("message ids:"+messageId +","+sourceMessageId);
            logger.debug("message sent status:" + sentStatus);
            // The sent status and remote id are recorded and persisted before the broadcast.
            // Receivers reading the messages therefore see the updated values.
            message.setSentStatus(sentStatus);
            message.setRemoteMessageId(sourceMessageId);
            logger.debug("saving the message in notify");
            DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().saveMessage(message);
            DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().broadcastMessageReturned();
        } else {
            logger.error("Error in notifying the inbox: local message obj is null for id " + messageId);
        }
    }
    /**
     * save the messageMap in the local storage
     *
     * @param messageMap
     */
    @Override
    public void saveMessage(Map<String, Message> messageMap) {
        messageListLock.writeLock().lock();
        try {
            // A null map is ignored. Otherwise the given map object itself becomes the cache, and
            // the whole map is written to storage.
            if (messageMap != null) {
                logger.debug("saving the messageMap");
                this.messageMap=messageMap;
                InternalDependencyInjectionDelegate.getInternalDataAccessComponent().securedMessageLocalStorage().saveSecureMessageMap(this.messageMap, messageMapType);
            }
        } finally {
            messageListLock.writeLock().unlock();
        }
    }
    @Override
    public void saveMessageToLocal(Message message,String attachmentId,String fileFullPath, byte[] data){
        InputStream inputStream = null;
        InputStream thumbNailStr = null;

        try {
            if(fileFullPath!=null) {
                // The file is opened again in the second pass, because this stream is consumed by
                // the thumbnail.
                thumbNailStr = new FileInputStream(fileFullPath);
            }
            // A null stream from the helper skips the thumbnail pass.
            MessageDataOutputStreamImpl fileSaveStream = DependencyInjectionDelegate.getMessageDataComponent().attachmentFileHelper().getAttachmentDataOutputStream(message, attachmentId+"_thumbnail");
            //get thumb nail
            if (fileSaveStream != null) {
                byte[] contentImagesBytes;
                if (fileFullPath != null) {
                    contentImagesBytes = ByteStreams.toByteArray(thumbNailStr);
                }else {
                    contentImagesBytes = data;
                }

                // create  bitmap scaled image
                Bitmap scaledImageData = BitmapFactory.decodeByteArray(contentImagesBytes, 0, contentImagesBytes.length);
                // Bytes that are not a decodable image give a null bitmap. The stream is closed
                // with nothing written, and no thumbnail is cached.
                if (scaledImageData == null) {
                    fileSaveStream.close();
                } else {
                    // Scales to exactly 150 by 150 pixels whatever the aspect ratio, without
                    // filtering.
                    Bitmap compressedBitmap = Bitmap.createScaledBitmap(scaledImageData, 150, 150, false);

                    //transfer bitmap to ByteArrayOutputStream
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Compressed as JPEG at quality 40. The same bytes go to the thumbnail file
                    // and to the in-memory cache.
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);

                    fileSaveStream.write(byteArrayOutputStream.toByteArray());
                    fileSaveStream.flush();
                    fileSaveStream.close();
                    DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().setAttachmentBinaryData(message.getMessageId(), byteArrayOutputStream.toByteArray());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (thumbNailStr != null) {
                try {
                    thumbNailStr.close();
                } catch (Exception e) {
                }
            }
        }

        try {
            if (fileFullPath != null) {
                inputStream = new FileInputStream(fileFullPath);
            }

            MessageDataOutputStreamImpl fileSaveStream = DependencyInjectionDelegate.getMessageDataComponent().attachmentFileHelper().getAttachmentDataOutputStream(message, attachmentId);
            if (fileSaveStream != null) {
                // The full content is written unchanged: either the file's bytes or the data
                // array.
                byte[] fileData = (fileFullPath != null) ? ByteStreams.toByteArray(inputStream) : data;
                fileSaveStream.write(fileData);
                fileSaveStream.flush();
                fileSaveStream.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * This method will call freedom api for seraching the user
     *
     * @param searchText
     * @param searchByEmail
     */
    @Override
    public String searchUser(String searchText, boolean searchByEmail) {
        String resp=null;
        // Returns null without any request while the hub is not connected.
        if(!getIsHubConnected())
            return null;

        OkHttpClient client = MhaWebServiceUtility.getOkHttpClient();
        if(relyingPartyToken==null){
            logger.info("relying party token for freedom auxillary is null");
            return null;
        }
        if(!(relyingPartyToken.getBytes(StandardCharsets.UTF_8).length > 0)){
            logger.info("relying party token for freedom auxillary is empty");
            return null;
        }

        String querytoken = Base64.encodeToString(relyingPartyToken.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        logger.debug("token from search obtained");

        if (client != null) {
            try {
                // A search by email posts {"Usernames": [text]} to /Userinfo/UserInfo; otherwise
                // {"Username": text} goes to /UserStore/Search. The raw response string is
                // returned, or null when the request failed.
                if (searchByEmail) {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray array = new JSONArray();
                    array.put(searchText);
                    jsonObject.put("Usernames",array);
                    resp=invokeRESTRequest(client,URLUtil.getFreedomAuxilaryURL() + "/Userinfo/UserInfo", jsonObject.toString(),querytoken);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Username",searchText);
                    resp=invokeRESTRequest(client,URLUtil.getFreedomAuxilaryURL() + "/UserStore/Search", jsonObject.toString(),querytoken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            logger.debug("client is null");
            return null;
        }
        return resp;
    }

    /**
     * Sending message for a conversation
     *
     * @param localMessageId id of an existing local message, or null for a new one
     * @param conversationId
     * @param recipients
     * @param messageText
     * @param attachments
     * @return true if the message was handed to the messaging agent
     */
    @Override
    public Boolean sendMessage(String localMessageId,String conversationId,List<Pair<String, String>> recipients, String messageText, List<Map<String,String>> attachments) {
        logger.debug("send Message called with: " + messagingAgent);
        Boolean retVal = false;
        // Returns false without doing anything when there is no agent or no recipient.
        if (messagingAgent == null || recipients==null || recipients.isEmpty())
            return retVal;


        SendMessage sendMessage = new SendMessage();
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        // messageId keeps the caller's value, which tells a resend from a new message. For a new
        // message, a random UUID becomes both the wire local id and the key of the stored Message.
        String messageId = localMessageId;
        if(localMessageId==null)
            localMessageId = UUID.randomUUID().toString();

        sendMessage.setConversationId(conversationId);
        sendMessage.setLocalMessageId(localMessageId);
        sendMessage.setMessage(messageText);

        List<String> sendrecipients = new ArrayList<>();
        // Only recipient ids go on the wire. The full id and name pairs are stored on the local
        // Message.
        for(Pair<String, String> r :recipients){
            sendrecipients.add(r.first);
        }
        if(attachments!=null && !attachments.isEmpty()) {
            sendMessage.setAttachments(attachments);
        }
        if(sendrecipients.isEmpty())
            return retVal;
        else {
            sendMessage.setRecipientUsers(sendrecipients);
        }

        // A disconnected agent causes a disconnect call, which marks the hub as down and
        // broadcasts that status. The method then returns false.
        if (messagingAgent.getConnectionState()) {
            logger.info("sending the message:" + sendMessage.getLocalMessageId());
            System.out.println("sending the message:"+sendMessage+" "+sendrecipients);
            String currentUserId=null;
            try{
                currentUserId = user.getHttpAuth().getMhaUserName();
            }catch(Exception e){
                logger.error("Error in getting mhaUsername",e);
            }

            // As in Isme, the preference stored under the login user name is used when the HTTP
            // auth user name is null.
            if(currentUserId==null) {
                currentUserId=DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getMhaUserId(DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername());
            }
            if(currentUserId!=null){
                Message msg=null;
                // A new message gets the current user as author and the logged-in physician's
                // display name. A resend looks up the stored message, and if that is missing it
                // returns false.
                if(messageId==null)
                    msg = new Message(localMessageId,conversationId,currentUserId,user.getLoggedInPhysician().getDisplayName(),new Date(),messageText,true);
                else
                    msg = getMessage(messageId);

                if(msg==null)
                    return retVal;

                msg.setRecipientUsers(recipients);
                if(attachments!=null && !attachments.isEmpty()){
                    List<Pair<String, String>> attchments = new ArrayList<>();
                    // Each attachment map is read for the keys FileId, FileName, FullFilePath and
                    // localId. The file is first copied into message storage under FileId; then
                    // deleteAttachmentFilesForMessage is called with localId.
                    for(Map<String,String> attachment : attachments){
                        attchments.add(new Pair<String, String>(attachment.get("FileId"),attachment.get("FileName")));
                        DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().saveMessageToLocal(msg,attachment.get("FileId"),attachment.get("FullFilePath"),null);
                        DependencyInjectionDelegate.getMessageDataComponent().attachmentFileHelper().deleteAttachmentFilesForMessage(msg,attachment.get("localId"));
                    }
                    msg.setAttachmentDetails(attchments);
                }
                // Setting the read time makes the message eligible for the TTL sweep. If it is
                // later reported as not sent, its explicit false status keeps it out of the sweep.
                msg.setMessageReadTime(getCurrentTime());
                logger.debug("saving the message in sendMessage");
                // The message is stored before it is handed to the agent, so
                // notifyMessageSentStatus can find it by its local id when the result arrives.
                saveMessage(msg);
                messagingAgent.sendMessage(sendMessage);
                retVal=true;
            } else {
                logger.debug("cannot send message as the userid is missing");
            }

        } else {
            logger.debug("Could not send the message, connection state is false");
            logger.debug("Current connection status:" + messagingAgent.getConnectionState());
            disconnect();
        }

        return retVal;
    }

    /**
     * sending ACK to Freedom for received message
     *
     * @param modalMessageId
     * @param messageId
     * @return
     */
    @Override
    public Boolean sendMessageAck(String modalMessageId, String messageId) {
        logger.info("Sending acknowledge for message id:" + messageId);
        if (messagingAgent != null) {
            // The agent takes the message id first and the other id second, the reverse of this
            // method's parameters. False is returned only when there is no agent.
            messagingAgent.sendReceivedAck(messageId, modalMessageId);
            return true;
        } else
            return false;
    }

    @Override
    public void setAttachmentBinaryData(String attachmentId,byte[] binaryData){
        // A later call with the same id replaces the stored bytes.
        attachmentThumbData.put(attachmentId,binaryData);
    }
    @Override
    public void setHubConnectionId(String connectionId){
        hubConnectionId = connectionId;
    }
    /**
     * set the status of the message hub
     *
     * @param status
     */
    @Override
    public void setHubStatus(Boolean status) {
        // Affects getIsHubConnected only while messagingAgent is null.
        isHubConnected = status;
    }

    /**
     * fetch and store the relying party token
     *
     * @param httpAuth
     * @param context
     * @return the relying party token, or null on error
     */
    @Override
    public String setRelyingPartyToken(HTTPAuth httpAuth,Context context){

        String token = null;
        try {
            logger.debug("getting relying party token");
            TokenExchanger tokenRequestor = new TokenExchanger();
            tokenRequestor = new TokenExchanger();
            // The exchange uses the IdP binary secret, key identifier and token from the given
            // HTTPAuth.
            token = tokenRequestor.exchangeToken(context, httpAuth.getIdpBinarySecret(), httpAuth.getIdpKeyIdentifier(), httpAuth.getIdpToken());
            logger.debug("got relying party response");
            if( token!=null || (token!= null && !token.trim().equals(""))) {
                RPTokenParser rpTokenParser = new RPTokenParser(token);
                logger.debug("rpt token parsed");
                // The parsed token is kept in the field and also stored on the given HTTPAuth.
                relyingPartyToken = rpTokenParser.getToken();
                httpAuth.setSecureMessageRelyingPartyToken(relyingPartyToken);
            }else{
                // With no token in the response, the current user is reauthenticated and the
                // exchange is repeated with the refreshed credentials, then the hub is joined. The
                // new token is still stored on the HTTPAuth passed in. If reauthentication fails,
                // the previous field value is returned unchanged.
                User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
                if(InternalDependencyInjectionDelegate.getInternalDataAccessComponent().internalLoginManager().reauthenticateUser(user.getHttpAuth())){
                    user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
                    token = tokenRequestor.exchangeToken(context, user.getHttpAuth().getIdpBinarySecret(), user.getHttpAuth().getIdpKeyIdentifier(), user.getHttpAuth().getIdpToken());
                    RPTokenParser rpTokenParser = new RPTokenParser(token);
                    logger.debug("rpt token parsed");
                    relyingPartyToken = rpTokenParser.getToken();
                    httpAuth.setSecureMessageRelyingPartyToken(relyingPartyToken);
                    joinHub(context,DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser());
                }
            }
            return relyingPartyToken;
        }catch(Exception e){
            logger.error("error",e);
            // Any exception returns null, but the field keeps its previous value, so
            // getRelyingPartyToken may still return an older token.
            return null;
        }
    }
    /**
     * upload the attachment
     *
     * @param fileName
     * @param filePath
     * @return
     */
    @Override
    public String uploadAttachment(String fileName, String filePath){

        logger.debug("uploading the attachment:"+filePath);
        String attchmentPath = DependencyInjectionDelegate.getMessageDataComponent().localMessageStorage().getAttachmentTempPath();
        try {
            File file = new File(filePath);
            logger.debug("copying the file"+file.getPath()+" to temp");
            // The file is copied into the temporary attachment directory only when no file of that
            // name exists there yet. Otherwise filePath keeps the caller's original path.
            if (!(new File(attchmentPath+"/" + file.getName())).exists()) {
                Files.copy(file, new File(attchmentPath + "/" + file.getName()));
                filePath = attchmentPath + "/" + file.getName();

            }


        }catch(IOException e){
            logger.error("Error in uploading...",e);
            return null;
        }

        OkHttpClient client = MhaWebServiceUtility.getOkHttpClient();
        String resp=null;
        try {
            if (relyingPartyToken == null) {
                logger.info("relying party token for freedom auxillary is null");
                // A missing token returns "", while a failed request returns null. Callers can
                // tell the two cases apart.
                return "";
            }
            if (!(relyingPartyToken.getBytes(StandardCharsets.UTF_8).length > 0)) {
                logger.info("relying party token for freedom auxillary is empty");
                return "";
            }

            String querytoken = Base64.encodeToString(relyingPartyToken.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            logger.debug("token from search obtained");
            User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
            logger.debug("calling the url : " + URLUtil.getFreedomAuxilaryURL() + "/Attachments/Upload");
            resp = invokeRestRequestForUpload(client,URLUtil.getFreedomAuxilaryURL() + "/Attachments/Upload", filePath, fileName, querytoken);
            if(resp==null)
                return null;
            else {
                try {
                    System.out.println("response in upload"+resp);

                } catch (Exception e) {
                    logger.error("error in uploading attachment", e);
                    return null;
                }
            }
        }finally{
            try {
                // Deletion is only scheduled for when the VM exits. The file stays on disk while
                // the app runs.
                new File(filePath).deleteOnExit();
            }catch(Exception e){
                e.printStackTrace();
                logger.error("Failed to delete downloaded file", e);
            }
        }
        return resp;
    }

    /**
     * save a single message in the local storage
     *
     * @param message
     */
    @Override
    public void saveMessage(Message message) {
        // The map is loaded through the injected manager when it is not cached. If storage has
        // none, an empty map is started.
        if (messageMap == null) {
            messageMap = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getRawAllMessageList();
            if (messageMap == null)
                messageMap = new HashMap<>();
        }
        messageListLock.writeLock().lock();
        try {
            if (messageMap != null) {
                logger.debug("putting the message with id:" + message.getMessageId());
                // The map is keyed by getMessageId, so saving a message with an existing id
                // replaces the stored entry. The whole map is then written to storage.
                messageMap.put(message.getMessageId(), message);
                logger.debug("saving the message:" + message.getMessageId() + "," + message.getMessageText());
                System.out.println("messageMap during saving:" + String.valueOf(messageMap.get(message.getMessageId())));
                InternalDependencyInjectionDelegate.getInternalDataAccessComponent().securedMessageLocalStorage().saveSecureMessageMap(messageMap, messageMapType);
                System.out.println("messageMap after saving:" + String.valueOf(messageMap.get(message.getMessageId())));
            }
        } finally {
            messageListLock.writeLock().unlock();
        }
    }


    /**
     * Inner class, so it can use the outer class's static logger. setRelyingPartyToken creates a
     * new instance for each exchange.
     */
    private class TokenExchanger extends TokenRequestor {
        /**
         * Fetches the Relying Party Token using given necessary tokens and keys.
         *
         * @param context             application context
         * @param binarySecret        binary secret used to sign the request
         * @param keyIdentifier       key identifier
         * @param securityToken       identity provider token
         * @return                    Relying party token response
         * @throws InterruptedException
         * @throws NoSuchAlgorithmException
         * @throws SignatureException
         * @throws ExecutionException
         */
        public String exchangeToken(Context context, String binarySecret, String keyIdentifier, String securityToken)
                throws InterruptedException, NoSuchAlgorithmException, SignatureException, ExecutionException {
            String strTokenUrl = URLUtil.getFederationProviderURL();
            String created = RequestUtil.getNotBeforeDateAndTime();
            String expires = RequestUtil.getNotOnOrAfterDateAndTime();
            String appliestTo = URLUtil.getFSMRelyingPartyIdentifier();
            // The security token and key identifier are trimmed before use, so a null value throws
            // NullPointerException here.
            RPTokenRequestParameters params = new RPTokenRequestParameters(strTokenUrl, created, expires,appliestTo, securityToken.trim(), keyIdentifier.trim());
            WebServiceCaller webServiceCaller = new WebServiceCaller();
            // The request is built from the bundled template "relyingPartyTokenRequest.xml", using
            // the binary secret.
            String request = new RPTokenRequestFactory(context, "relyingPartyTokenRequest.xml", params).generateRequest(binarySecret);
            logger.debug("Request To:" + strTokenUrl);
            logger.debug("appliestTo:" + appliestTo);
            long startTime = System.currentTimeMillis();
            webServiceCaller.execute(strTokenUrl, request);
            String serverToken = webServiceCaller.get();
            // The elapsed time is rounded to whole seconds, so 1499 ms logs 1 and 1500 ms logs 2.
            long duration = Math.round ((System.currentTimeMillis () - startTime) / 1000.0);
            logger.debug("Exchange Token web service request time: " + duration +" seconds");
            logger.debug("Token requestor token received");
            return serverToken;
        }
    }
}
