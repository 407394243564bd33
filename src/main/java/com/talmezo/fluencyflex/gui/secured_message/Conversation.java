/*
 * Pairs a conversation id with its latest message and builds the recipient list from that
 * message's recipient pairs when constructed. Each pair becomes a Physician made from its first
 * and second values, with every other field empty. getDisplayText joins the second value of each
 * recipient pair into a comma-separated string.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.beans.Physician;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Conversation {

    private static final Logger logger = LoggerFactory.getLogger(Conversation.class.getSimpleName());
    private String conversationId;
    private Message lastMessage;
    private RecipientList recipients;

    /**
     * With a null last message no recipients are set, and getDisplayText then returns an empty
     * string.
     */
    public Conversation(String conversationId, Message lastMessage) {
        this.conversationId = conversationId;
        this.lastMessage = lastMessage;

//set the recipients
        if (lastMessage != null) {
            List<Physician> physicians = new ArrayList<Physician>();
            for (Pair<String, String> recipientuser : lastMessage.getRecipientUsers()) {
                logger.debug("getting the message:" + lastMessage.getMessageText());
                logger.debug("getting recipient user:" + recipientuser.first);
                physicians.add(new Physician(recipientuser.first, null, null, null, null, null, null, null, null,
                        null, null, null, null, recipientuser.second, null, null,
                        null, null, null, null, null, null, null,
                        false, null, null,
                        false));
            }
            this.setRecipients(new RecipientList(physicians));

        }
    }


    public String getConversationId() {
        return conversationId;
    }

    public String getCreationDate() {
        return lastMessage.getCreatedDate().toString();
    }

    public String getDisplayText() {
        // The set drops repeated names, so two recipients with the same display name appear once;
        // the joined order is not defined.
        Set<String> displayName = new HashSet<>();
        if (this.getRecipients() != null) {
            for (Pair<String, String> recipientuser : this.getRecipients().getRecipientUsers()) {
                logger.debug("getting recipient user:" + recipientuser.first + ".... " + recipientuser.second);
                displayName.add(recipientuser.second);
            }
        }
        return StringUtils.join(displayName, ",");
    }
/*The last message that belongs to this conversation */

    public Message getLastMessage() {
        return this.lastMessage;
    }

    public RecipientList getRecipients() {
        return recipients;
    }

    public void setRecipients(RecipientList recipients) {
        this.recipients = recipients;
    }


}
