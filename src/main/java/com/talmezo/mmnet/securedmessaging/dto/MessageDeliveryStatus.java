package com.talmezo.mmnet.securedmessaging.dto;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class MessageDeliveryStatus implements JsonMessageParser {

	String sender;

	String messageId;

	String conversationId;

	List recipients = new ArrayList();

	/**
	 * Expects a non-null "RecieverStatus" list, and the key spelling must match the incoming JSON
	 * exactly. Each entry's IsRead is a number (Gson reads it as a Double), compared to 1.
	 */
	@Override
	public void deserializeJsonMessage(LinkedTreeMap messageMap) {

		sender = (String) messageMap.get("Sender");
		messageId = (String) messageMap.get("MessageId");
		conversationId = (String) messageMap.get("ConversationId");
		List<LinkedTreeMap> recipientStatuses = (List<LinkedTreeMap>) messageMap.get("RecieverStatus");
		for(LinkedTreeMap messageStatus : recipientStatuses) {
			RecipientStatus status = new RecipientStatus();
			status.setUserName((String) messageStatus.get("UserName"));
			if(((Number) messageStatus.get("IsRead")).intValue() == 1){
				status.setIsRead(true);
			}else {
				status.setIsReceived(true);
			}
			recipients.add(status);
		}

	}
}
