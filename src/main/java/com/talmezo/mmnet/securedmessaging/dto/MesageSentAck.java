/*
 * Holds the outcome of a sent message as parsed from the server's reply map: Status, an optional
 * ErrorMessage, and MessageId, Result and ConversationId taken from the nested Data map.
 * localMessageId is never read from the map; the caller sets it to tie the reply to a local
 * message.
 */
package com.talmezo.mmnet.securedmessaging.dto;

import com.google.gson.internal.LinkedTreeMap;

/**
 * Json from server will be deserialized to this object
 *
 */


public class MesageSentAck implements JsonMessageParser {

    private String conversationId;

    private String messageId;

    private String errorMessage;

    private String result;

    private String localMessageId;

    private Boolean status;


	public String getConversationId() {
		return conversationId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

    public String getLocalMessageId() {return localMessageId;}

	public String getMessageId() {
		return messageId;
	}

	public Boolean getStatus() {
		return status;
	}

    public void setLocalMessageId(String localMessageId) {
        this.localMessageId = localMessageId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
	public void deserializeJsonMessage(LinkedTreeMap messageMap) {
		// A null map only sets status to false and leaves every other field as it was.
		if(messageMap == null) {
			status = false;
		} else {
			status = (Boolean) messageMap.get("Status");
			// errorMessage is overwritten only when the key is present, so an earlier value
			// survives otherwise.
			if(messageMap.get("ErrorMessage") != null) {
				errorMessage = (String) messageMap.get("ErrorMessage");
			}
			// Data must be present, because its fields are read without a null check.
			LinkedTreeMap messageData = (LinkedTreeMap) messageMap.get("Data");
			messageId = (String) messageData.get("MessageId");
			result = (String) messageData.get("Result");
			conversationId = (String) messageData.get("ConversationId");
		}
	}



}
