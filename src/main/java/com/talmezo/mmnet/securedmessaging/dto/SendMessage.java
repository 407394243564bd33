/*
 * Outgoing message: its fields are filled through setters, and serializeMessage turns them into a
 * map. The recipients, conversation id and expiry go in as top-level keys. The text and the
 * localMessageId travel inside a single Extensions entry with the Key Message. MessageType starts
 * as RELIABLE and switches to RELIABLEWITHATTACHMENT only when at least one attachment is held.
 */
package com.talmezo.mmnet.securedmessaging.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This object will be serialized to Json object and sent to server
 *
 */

	public class SendMessage implements JsonMessageGenerator {

        String localMessageId;

		String message;

		List<String> recipientUsers;

		List<String> recipientGroups;

		String conversationId;

		String expiryDateTime;

		List<Map<String, String>> attachments;

        public String getConversationId() {
            return conversationId;
        }

        public String getLocalMessageId() {
            return localMessageId;
        }

		@Override
		public Map<String, Object> serializeMessage () {
            Map<String,Object> messageMap = new HashMap<String, Object>();
            messageMap.put("RecipientUsers", this.recipientUsers);
            messageMap.put("RecipientGroups", this.recipientGroups);
            messageMap.put("ConversationId", this.conversationId);
		    // The key is ExpiryDate, not the field name expiryDateTime.
		    messageMap.put("ExpiryDate", this.expiryDateTime);
			// Default type; it is replaced below when attachments are present.
			messageMap.put("MessageType", MessageType.RELIABLE);
            List<Map<String,Object>> extnList = new ArrayList<>();
            Map<String,Object> extnMap = new HashMap<>();
            extnMap.put("Key", "Message");
			extnMap.put("Value", this.message);
			extnMap.put("localMessageId", this.localMessageId);
            extnList.add(extnMap);
            messageMap.put("Extensions",extnList);
			// A null or empty attachment list keeps the type RELIABLE and leaves out the
			// Attachments key.
			if(this.attachments != null && this.attachments.size() > 0) {
				messageMap.put("MessageType", MessageType.RELIABLEWITHATTACHMENT);
				messageMap.put("Attachments", this.attachments);
			}

			// Prints the whole map to standard output on every call.
			System.out.println("final json before sending message:" + messageMap);

            return messageMap;
		}

		/**
		 * Appends to any list already held instead of replacing it, so repeated calls add up. It
		 * removes UploadStatus, UpdateStatus and localId from the caller's own map objects before
		 * keeping them. A null argument throws in the loop.
		 */
		public void setAttachments(List<Map<String, String>> attachments) {
			if(this.attachments == null) {
				this.attachments = new ArrayList<>();
			}
			for(Map<String, String> map: attachments) {
				map.remove("UploadStatus");
				map.remove("UpdateStatus");
				map.remove("localId");
				this.attachments.add(map);
			}
		}

		public void setConversationId(String conversationId) {
			this.conversationId = conversationId;
		}

        public void setExpiryDateTime(String expiryDateTime) {
            this.expiryDateTime = expiryDateTime;
        }

		public void setLocalMessageId(String localMessageId) {
			this.localMessageId = localMessageId;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setRecipientGroups(List<String> recipientGroups) {
			this.recipientGroups = recipientGroups;
		}

		public void setRecipientUsers(List<String> recipientUsers) {
			this.recipientUsers = recipientUsers;
		}
}
