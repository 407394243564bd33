/*
 * Receives callbacks from the secured messaging hub and turns them into updates of the secured
 * message manager. Connection events set the hub status and broadcast connectivity. An incoming
 * payload is parsed into a Message, dropped if the current user wrote it, and otherwise saved and
 * broadcast. When the payload has no sender details, a background task first resolves the sender
 * name from a cached preference or a server user search. The hub-connected response supplies the
 * messaging user name, which is stored on the current user's HTTP auth and in preferences, and
 * Isme later compares message authors against it.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.os.AsyncTask;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.SecuredMessageManagerImpl;
import com.talmezo.mmnet.securedmessaging.dto.EventNotification;
import com.talmezo.mmnet.securedmessaging.dto.MesageSentAck;
import com.talmezo.mmnet.securedmessaging.dto.MessageDeliveryStatus;
import com.talmezo.mmnet.securedmessaging.dto.ReceivedMessage;
import com.talmezo.mmnet.securedmessaging.service.SecuredMessagingDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the callbacks of the secured messaging hub.
 */
public class MessageDelegate implements SecuredMessagingDelegate {
	
	/**
	 * Inbox this delegate belongs to
	 */
	MessageInbox inbox;
	
	/**
	 * To check the message author
	 */
	public Boolean Isme(Message message){
		// Prefers the user name on the current user's HTTP auth, which onHubConnected fills in
		// from the hub response. If that is null, it falls back to the id stored in preferences
		// under the login user name.
		String username = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getHttpAuth().getMhaUserName();
		if(username==null){
			username = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getMhaUserId(
					DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername());
			System.out.println("Messageinfo:username:"+username);
		}
		// Double quotes are stripped and both sides trimmed before comparing, so a stored value of
		// "\"u1\"" matches an author id of " u1 ".
		String userName = username.replace("\"", "");
		System.out.println("Messageinfo:all:"+message.getAuthorId()+","+userName+","+message.getMessageText()+","+message.getMessageId()+",");
		if((message.getAuthorId().trim()).equals(userName.trim())){
			System.out.println("Messageinfo:Isme:"+message.getAuthorId()+","+userName+","+message.getMessageText());
			return true;
		}
		return false;
	}
	
	/**
	 * This constructor leaves inbox null.
	 */
	public MessageDelegate(){
		
	}
	
	private static final Logger logger = LoggerFactory
			.getLogger(MessageDelegate.class.getSimpleName()); 
	public MessageDelegate(MessageInbox inbox) {
		super();
		this.inbox = inbox;
	}

	@Override
	public void connectionError(Exception ex) {
		logger.debug("error in connection");
		// Only broadcasts connectivity; unlike the other connection callbacks, it leaves the hub
		// status flag unchanged.
		DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().broadcastConnectivity();
	}

	@Override
	public void connectionStarted() {
		logger.debug("connection started");
		// The status is set before the broadcast, the same order used in connectionClosed and
		// reconnected. Unread messages are requested here only, not in reconnected.
		DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().setHubStatus(true);
        DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().broadcastConnectivity();
        DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getUnreadMessages();

	}

	@Override
	public void connectionClosed() {
		logger.debug("connection closed");
		DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().setHubStatus(false);
        DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().broadcastConnectivity();
	}

	@Override
	public void messageReceived(ReceivedMessage message) {
	
		
	}

	@Override
	public void reconnected() {
		logger.debug("connection reestablished");
		DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().setHubStatus(true);
        DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().broadcastConnectivity();
	}

	@Override
	public boolean isSslChainSet() {	
		return false;
	}

	@Override
	public void messageReceived(Object payload) {

		
		logger.debug("recieved message from server");
		// Uses the manager's raw message map, or a new empty map when that is null. The received
		// message is added to this map under its message id, and the map is then handed to the
		// background resolver.
		Map<String, Message> total = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getRawAllMessageList();
		DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();

		if (total != null) {
			total.putAll(total);
		} else {
			total = new HashMap<String, Message>();
		}
		try{
			// The payload must be a Gson LinkedTreeMap. A payload of another type, or one whose
			// Extensions list is null or empty, throws and ends in the outer catch, so nothing is
			// saved.
			LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) payload;			
			System.out.println("MessageDelegate:"+map);
			
			final String sender = (String) map.get("Sender");
			List<Map<String, Object>> extensions = (List<Map<String, Object>>) map.get("Extensions");
			List<Map<String, Object>> attachmentEntries = (List<Map<String, Object>>) map.get("Attachments");

			// Holds only the sender; the resolver loops over this list, so it resolves exactly one
			// name.
			final ArrayList<String> senders = new ArrayList<String>() {
				{
					this.add(sender);
				}
			};

			List<String> recipientGroups = (List<String>) map.get("RecipientGroups");
			Boolean groupMessage = (Boolean) map.get("IsGroupMessage");
			String messageId = (String) map.get("MessageId");
			String conversationId = (String) map.get("ConversationId");
			// The message text is the Value of the first extension entry.
			String message = (String) extensions.get(0).get("Value");
			List<Pair<String, String>> attachments = new ArrayList<Pair<String, String>>();
			LinkedTreeMap<String, Object> senderDetails = (LinkedTreeMap<String, Object>) map.get("SenderDetails");
			String authorName ="";
		
			if (senderDetails != null) {
				// The author name is "LastName FirstName", so Doe and Jane give "Doe Jane".
				// Without SenderDetails it stays empty until the resolver supplies the name.
				authorName = senderDetails.get("LastName")+ " " + senderDetails.get("FirstName");
			}

			// The timestamp comes from the local clock at receipt, not from the payload.
			final Message receivedMessage = new Message(messageId, conversationId, sender, authorName, SecuredMessageManagerImpl.getCurrentTime(), message, false);
			
			// messages authored by the current user are ignored
			if(Isme(receivedMessage)){
				return;
			}

			// Sets the sender as the only recipient pair (sender id, author name). When
			// SenderDetails is absent, the resolver later replaces this list with its lookup
			// result.
			List<Pair<String, String>> recipients = new ArrayList<Pair<String, String>>();
			recipients.add(new Pair<>(sender, authorName));
			receivedMessage.setRecipientUsers(recipients);
			receivedMessage.setRemoteMessageId(messageId);
			total.put(messageId, receivedMessage);

			// Each attachment entry yields a (FileId, FileName) pair. Download errors and parsing
			// errors are caught separately, so either failure still lets the message be saved
			// below.
			if (attachmentEntries != null) {
				try {

					for (int i = 0; i < attachmentEntries.size(); i++) {
						attachments.add(new Pair(attachmentEntries.get(i).get("FileId"), attachmentEntries
								.get(i).get("FileName")));
					}
					receivedMessage.setAttachmentDetails(attachments);
					// download the attachments of the received message
					try {

						DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager()
								.downloadAttachments(receivedMessage);
					} catch (Exception e) {
						logger.error("Attachment download error in received message", e);
					}
				} catch (Exception e) {
					logger.error("Attachment parsing failed:", e);
				}
			}
			
			// With sender details, the message is saved and broadcast at once. Without them,
			// saving moves to SenderNameResolver.onPostExecute, so the message appears only after
			// the name lookup ends.
			if (senderDetails == null) {
				// resolve the sender name in the background before saving
				new SenderNameResolver().execute(sender, receivedMessage, total, senders);
			}
			else {
				DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().saveMessage(receivedMessage);
				DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().broadcastMessageReturned();
			}
	}			
	catch(Exception e){
		logger.error("error in receiving message", e);
	}		
}
	
		
		/**
		 * doInBackground expects its params in a fixed order: sender query string, Message,
		 * message map, sender list. It keeps the first three in fields that onPostExecute reads
		 * afterwards on the main thread.
		 */
		private class SenderNameResolver extends AsyncTask<Object, Void, List<Pair<String, String>>> {
			  private String query;
			  private Message message;
			  private Map<String, Message> total;			  
			  
			    @Override
			    protected void onPostExecute(List<Pair<String, String>> recepients) {
			    	// Saves only when the lookup returned a list and the map is not null. An empty
			    	// list still replaces the recipients, and Isme is checked again before saving.
			    	if (recepients != null) {
			     		logger.debug("total messages:"+total);
			     		if (total != null) {
			     			if (message != null) {
			     				message.setRecipientUsers(recepients);
			     			}
			     		
			    			if(!Isme(message)){
			     				DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().saveMessage(message);
			     				DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().broadcastMessageReturned();
			    			}
			     		}
			     	}
			    }
			 
			    @Override
			    protected List<Pair<String, String>> doInBackground(Object... params) {
			    	logger.debug("searching the user "+params[0]);
			        this.query = (String) params[0];
			        this.message = (Message) params[1];
			        this.total = (Map<String, Message>) params[2];
			        List<String> senders = (List<String>) params[3];
			        List<Pair<String, String>> recepients = new ArrayList<Pair<String, String>>();
			        for (String sender: senders) {
			        	String name = null;
			        	// use the cached sender name, otherwise search the user on the server
			        	if ((name = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getMessageSenderNameReference(sender)) == null || name.isEmpty()) {
			        		String result = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().searchUser(query,true);
			        		if (result != null) {
					        		try {
					        			JSONArray searchResults = new JSONArray(result);
					        			logger.debug("parsed string:"+searchResults);
					        		
					        		// Each search result adds a recipient pair and overwrites the
					        		// cached name. With three matches, recipients get three pairs
					        		// and the cache keeps the last name. A result missing Lastname
					        		// or Firstname is skipped by the inner catch.
					        		for(int i=0;i<searchResults.length();i++){
					        			try{
					        				String senderName = ((JSONObject)searchResults.get(i)).getString("Lastname")+" "+((JSONObject)searchResults.get(i)).getString("Firstname");
					        				DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setMessageSenderNameReference(sender, senderName);
					        				recepients.add(new Pair<>(sender, senderName));
					        			}catch(Exception e){
					        				e.printStackTrace();
					        			}
					        		}
					        		
					        		} catch (JSONException e) {
					        			logger.error("error in search", e);
					        			}
			        		}
			        	} else {		        		
			        		recepients.add(new Pair<>(sender, name));
			        	}					
					}
					return recepients;
			    }
			}
			
		


	@Override
	public void messageSentToServer(MesageSentAck ack) {
		// Passes the ack's conversation id, server message id, local message id and status to the
		// manager.
		logger.info("Message sent ack:"+ack.getConversationId()+","+ack.getMessageId()+","+ack.getStatus()+","+ack.getErrorMessage());
		System.out.println("Message sent ack:"+ack);
		DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().
		notifyMessageSentStatus(ack.getConversationId(), ack.getMessageId(), ack.getLocalMessageId(),ack.getStatus());
	}

	@Override
	public void onHubConnected(JsonElement hubResponse) {

		try {
			LoginManager manager = DependencyInjectionDelegate.getDataAccessComponent()
					.loginManager();

			JsonElement json = hubResponse.getAsJsonObject();
			System.out.println("MessageDelegate:hubResponse:" + json);
			// A false Status is only logged; processing goes on to read Data.UserName, and a
			// missing Data object throws into the catch.
			if (json.getAsJsonObject().get("Status").toString().equals("false")) {
				logger.debug("Hub connection failed:"
						+ json.getAsJsonObject().get("ErrorMessage"));
			}
			JsonElement username = json.getAsJsonObject().get("Data").getAsJsonObject().get("UserName");
			logger.debug("Message delegate hub response:"
					+ json.getAsJsonObject().get("Data")
							.getAsJsonObject().get("UserName"));			
			// With no UserName in the response, the current user is left unchanged.
			if (username == null) {
				return;
			}
			// Fills the messaging user name only when it is still null, so an existing value is
			// never overwritten. JsonElement.toString keeps the quotes of a JSON string, hence the
			// replace: "\"u1\"" becomes u1. The value goes both on the auth object and into
			// preferences under the login user name, where Isme looks when the auth value is null.
			if (manager != null && manager.getCurrentUser().getHttpAuth() != null 
					&& manager.getCurrentUser().getHttpAuth().getMhaUserName() == null) {
				manager.getCurrentUser().getHttpAuth()
						.setMhaUserName(username.toString().replace("\"", ""));
				DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setMhaUserId(
						DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername(), username.toString().replace("\"", ""));				
			}
		} catch (Exception e) {
			logger.error("error in hub connected response", e);
		}

	}

	@Override
	public void receivedDate(String date) {
		
		
	}

	@Override
	public void messageDeliveryToRecipinet(MessageDeliveryStatus status) {
		
		
	}

	@Override
	public void userStatusChanged(EventNotification eventNotification) {
		
		
	}

	@Override
	public void commandExecutionResponse(Object response, Exception serviceError) {
		
		
	}

	@Override
	public void subscribedForStatus(Object subscribersStatus,
			Exception serviceError) {
		
		
	}

	@Override
	public void unscribedFromStatusUpdate(Object subscribersStatus,
			Exception serviceError) {
		
		
	}
}
