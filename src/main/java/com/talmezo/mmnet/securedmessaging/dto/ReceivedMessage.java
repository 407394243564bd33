/*
 * Incoming message, filled either from a parsed JSON map by deserializeJsonMessage or field by
 * field through its setters. Sender, recipient lists, the group flag and the ids come straight
 * from top-level keys, while the message text comes from the first Extensions entry.
 */
package com.talmezo.mmnet.securedmessaging.dto;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class ReceivedMessage {

    private String sender;

    private String message;

    private List<String> recipientUsers;

    private List<String> recipinetGroups;

    private boolean isGroupMessage =false;

    private String messageId;

    private String conversationId;

    /**
     * Fields are assigned in order, so if a later cast or lookup throws, the fields set before it
     * are already overwritten.
     */
    public void deserializeJsonMessage(final LinkedTreeMap messageMap) {

        this.sender = (String) messageMap.get("Sender");

        // Additional parts of the message; the first entry holds the message text
        List<LinkedTreeMap> extensions  = (List<LinkedTreeMap>)messageMap.get("Extensions");

        // Keeps the map's own list object; a missing key leaves the field null.
        this.recipientUsers  = (List<String>)messageMap.get("RecipientUsers");

        this.recipinetGroups  = (List<String>)messageMap.get("RecipientGroups");

        // Casts to the primitive boolean, so IsGroupMessage must be present: a null value throws
        // NullPointerException on unboxing.
        this.isGroupMessage  = (boolean)messageMap.get("IsGroupMessage");

        this.messageId  = (String)messageMap.get("MessageId");

        this.conversationId  = (String)messageMap.get("ConversationId");

        // Extensions must be present and non-empty, or this line throws; entries after index 0 are
        // ignored.
        this.message = (String)extensions.get(0).get("Value");

    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public List<String> getRecipientUsers() {
        return recipientUsers;
    }

    public List<String> getRecipinetGroups() {
        return recipinetGroups;
    }

    public String getSender() {
        return sender;
    }

    public boolean isGroupMessage() {
        return isGroupMessage;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setIsGroupMessage(boolean isGroupMessage) {
        this.isGroupMessage = isGroupMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRecipientUsers(List<String> recipientUsers) {
        this.recipientUsers = recipientUsers;
    }

    public void setRecipinetGroups(List<String> recipinetGroups) {
        this.recipinetGroups = recipinetGroups;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

}
