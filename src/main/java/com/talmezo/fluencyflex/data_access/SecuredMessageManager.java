package com.talmezo.fluencyflex.data_access;

import android.content.Context;
import android.util.Pair;

import com.talmezo.fluencyflex.beans.HTTPAuth;
import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.gui.secured_message.Conversation;
import com.talmezo.fluencyflex.gui.secured_message.ConversationGroup;

import java.util.List;
import java.util.Map;

/**
 * Contract for Secured Message Manager
 */
public interface SecuredMessageManager {

    //Constants for notification
    String MESSAGE_RETURNED_ACTION = "message_returned_action";
    /**
     * These strings are keys for notification broadcasts. Any sender and receiver must use the
     * same value, so renaming one here changes what every matching receiver sees.
     */
    String MESSAGE_DELETE_STATUS = "message_delete_status";
    String HUB_CONNECTION_STATUS = "hub_connection_status";

    /**
     * @return list of all unread messages from the device
     */
    List<Message> getUnreadMessages();

    /**
     * @param attachmentId
     * @return binary data for the attachment file ID passed
     */
    byte[] getAttachmentBinaryData(String attachmentId);

    /**
     * API to save message obtained from hub
     *
     * @param message
     */
    void saveMessage(Message message);

    /**
     * @param inbox
     * @return all the message(s) in the inbox
     */
    List<Message> getAllMessageList(boolean inbox);

    /**
     * Unlike getAllMessageList, this takes no inbox flag and returns the messages as a map keyed
     * by String instead of a list.
     */
    Map<String, Message> getRawAllMessageList();

    /**
     * This overload takes a whole map of the same type that getRawAllMessageList returns, so the
     * two can be used as a read-then-save pair.
     */
    void saveMessage(Map<String, Message> inboxListMap);

    /**
     * API to join the hub connection
     *
     * @param context -- activity instance to trigger the notification
     */
    void joinHub(Context context, User user);

    /**
     * @return get the current hubConnectionId
     */
    String getHubConnectionId();

    /**
     * Method to set the hub connection id
     *
     * @param hubId
     */
    void setHubConnectionId(String hubId);

    /**
     * Method to set the Hub Connection Status
     *
     * @param status
     */
    void setHubStatus(Boolean status);

    /**
     * Method to return the hub connection status
     *
     * @return
     */
    Boolean getIsHubConnected();

    /**
     * API to disconnect the hub connection
     *
     * @return -- true / false result of hub disconnect
     */
    Boolean disconnect();

    /**
     * API to download attachments for a given message
     *
     * @param message
     * @return
     */
    boolean downloadAttachments(Message message);

    /**
     * This is the read side of the relying-party token. The setter below returns a String, not
     * void.
     */
    String getRelyingPartyToken();

    /**
     * This is not a plain setter. It needs an HTTPAuth and a Context and hands back a String, so
     * callers get a value from it directly.
     */
    String setRelyingPartyToken(HTTPAuth httpAuth, Context context);

    /**
     * This service will return a message based on the messageId
     *
     * @param messageId
     * @return
     */
    Message getMessage(String messageId);

    /**
     * This service will return all message in a given conversation ID
     *
     * @param conversationId
     * @return
     */
    List<Message> getMessageListForAConversation(String conversationId);

    /**
     * This service will save the message along with download / save local path details
     *
     * @param message
     */
    void saveMessageToLocal(Message message, String messageId, String localFilePath, byte[] data);

    /**
     * API to upload an attachment image to the cloud location -- and returns the cloud file name
     * path
     *
     * @param fileName
     * @param localPath
     * @return cloud file name / path name
     */
    String uploadAttachment(String fileName, String localPath);

    /**
     * API to search for addressee
     *
     * @param searchInput
     * @param fromRecipientPage
     * @return null in case of null return or response in case of success
     */
    String searchUser(String searchInput, boolean fromRecipientPage);

    /**
     * API to send a message to the server
     *
     * @param subject
     * @param message
     * @param attachments
     * @param conversationId
     * @param addressees
     * @return true in case of successful message send or false in case of failure
     */
    Boolean sendMessage(String subject, String message, List<Pair<String, String>> attachments, String conversationId, List<Map<String, String>> addressees);

    /**
     * This API will update the message sent staus in local data syncronizer row
     *
     * @param addressees
     * @param messageId
     * @param conversationId
     * @param success
     */
    void notifyMessageSentStatus(String addressees, String messageId, String conversationId, boolean success);

    /**
     * @param messageId
     * @param conversationId
     * @return
     */
    Boolean sendMessageAck(String messageId, String conversationId);

    /**
     * API to get the unread message count
     *
     * @return int of unread count
     */
    int getUnReadMessageCount();

    /**
     * Get list of conversation groups
     *
     * @return
     */
    List<ConversationGroup> getConversationGroups();



    /**
     * Stores raw bytes under a message_id. Its read counterpart, getAttachmentBinaryData, takes an
     * attachment id instead.
     */
    void setAttachmentBinaryData(String message_id, byte[] imageData);

    /**
     * API to get conversation list
     *
     * @return list of conversations
     */
    List<Conversation> getConversations();

    /**
     * API to get list of conversation ids for a conversation group
     *
     * @param group
     * @return list of conversation ids for a group
     */
    List<String> getConversationsForAGroup(ConversationGroup group);

    /**
     * These broadcast hooks take no arguments, so anything they send must already be held by the
     * implementation.
     */
    void broadcastMessageReturned();

    void broadcastConnectivity();
}
