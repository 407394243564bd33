/*
 * Acknowledgement sent back for a received message. It holds the message id, the conversation id
 * and a read flag, all fixed by the constructor, since there are no setters. serializeMessage
 * turns these into a map and toString gives a readable form for logs.
 */
package com.talmezo.mmnet.securedmessaging.dto;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Object will be sent as part of serializing message to server
 *
 */


public class MessageReceptionAck implements JsonMessageGenerator {

    private String messageId;

    private String conversationId;

    private boolean isRead=false;

    public MessageReceptionAck(String messageId, String conversationId, boolean isRead) {
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.isRead = isRead;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Builds a new map on each call with the keys MessageId, ConversationId and IsRead; isRead is
     * stored as a boxed Boolean.
     */
    public Map<String,Object> serializeMessage() {
        Map<String,Object> messageMap = new HashMap<>();

        messageMap.put("MessageId", messageId);
        messageMap.put("ConversationId", conversationId);
        messageMap.put("IsRead", isRead);

        return messageMap;

    }

    /**
     * Produces text such as MessageId:m1,conversationId:c1,isRead:true; two of its key spellings
     * differ from the map keys used in serializeMessage.
     */
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("MessageId");
        builder.append(":");
        builder.append(this.messageId);
        builder.append(",");
        builder.append("conversationId");
        builder.append(":");
        builder.append(this.conversationId);
        builder.append(",");
        builder.append("isRead");
        builder.append(":");
        builder.append(this.isRead);
        return builder.toString();

    }
}
