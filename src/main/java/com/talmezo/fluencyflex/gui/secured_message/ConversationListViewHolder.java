/*
 * Fills one conversation-group card. It asks the secured message manager for the group's
 * conversation ids, stores them comma-joined in the id text view for the click handler, and
 * gathers recipient names from strings saved per conversation in preferences. The latest message
 * is the group's cached lastMessage when set. Otherwise all messages of the group's conversations
 * are sorted newest first and the first one is cached on the group. The text, author line and UTC
 * creation date are then filled from that message, or cleared when there is none.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversationListViewHolder {
    private static final Logger logger = LoggerFactory.getLogger(ConversationListViewHolder.class.getSimpleName());
    /**
     * Package-private so ConversationListAdapter can read messageConversationId when a row is
     * clicked.
     */
    TextView messageText;
    TextView messageAuthor;
    TextView messageCreationDate;
    TextView messageConversationId;

    ConversationListViewHolder(final View viewItem) {
        messageText = viewItem.findViewById(R.id.message_list_text);
        messageAuthor = viewItem.findViewById(R.id.message_list_author);
        messageCreationDate = viewItem.findViewById(R.id.message_list_creation_date);
        messageConversationId = viewItem.findViewById(R.id.message_list_conversation_id);
    }

    public void bindMessage(ConversationGroup conversationGroup) {
        try {
            List<String> conversationids = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getConversationsForAGroup(conversationGroup);
            if (conversationids == null) {
                conversationids = new ArrayList<>();
            }
            Set<String> recipientlist = new HashSet<>();
            List<Message> messages = new ArrayList<>();
            String recipientFromPref = "";
            if (conversationids != null) {
                messageConversationId.setText(StringUtils.join(conversationids, ","));
                logger.debug("ConversationIds" + conversationids);
            }
            for (String subconv : conversationids) {
                //this conversation id will give the recipients
                logger.debug("getting the messages for the conversation:" + subconv);
                // Overwritten for each conversation, so after the loop it holds only the last
                // conversation's string.
                recipientFromPref = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getSecureMessageConversationRecipients(DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername(), subconv);

                if (!recipientFromPref.equals("")) {
                    System.out.println("recipientsFromPref:" + recipientFromPref);
                    // Entries are separated by '<>' and split on '=='; only the second part is
                    // kept, and entries without '==' are skipped. For 'a==X<>b==Y' this keeps X
                    // and Y.
                    String[] toitems = recipientFromPref.split("<>");
                    for (String recipient : toitems) {
                        String[] items = recipient.split("==");
                        if (items.length > 1) {
                            recipientlist.add(items[1]);
                        }
                    }
                }
                logger.debug("recipientFromPref:" + recipientFromPref);
                messages.addAll(DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getMessageListForAConversation(subconv));
            }
            // Provisional: every later path sets the author again, so this text stays only if an
            // exception is thrown first.
            messageAuthor.setText(recipientFromPref);
            // A cached last message skips sorting; its recipient names are added to those taken
            // from preferences.
            if (conversationGroup.getLastMessage() != null) {
                //set the lastmessage

                for (Pair<String, String> recipientuser : conversationGroup.getLastMessage().getRecipientUsers()) {
                    logger.debug("getting the message:" + conversationGroup.getLastMessage().getMessageText());
                    logger.debug("getting recipient user:" + recipientuser.first + "," + recipientuser.second);
                    recipientlist.add(recipientuser.second);

                }


            } else {

                if (messages.size() > 0) {
                    // Sorts newest first. Equal dates return 0.
                    Collections.sort(messages, new Comparator<Message>() {
                        @Override
                        public int compare(Message message, Message other) {

                            return other.getCreatedDate().compareTo(message.getCreatedDate());
                        }
                    });

                    for (Pair<String, String> recipientuser : messages.get(0).getRecipientUsers()) {
                        logger.debug("getting recipient user:" + recipientuser.first + "," + recipientuser.second);
                        recipientlist.add(recipientuser.second);
                    }
                    // Caches the newest message on the group, so later binds take the branch above
                    // and skip sorting. The creation date text is also set below.
                    conversationGroup.setLastMessage(messages.get(0));

                    SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                    displayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    messageCreationDate.setText(displayFormat.format(messages.get(0).getCreatedDate()));

                } else {
                    // Placeholder only, since the final branch below clears the date when there is
                    // no last message.
                    messageCreationDate.setText(recipientFromPref);
                    messageText.setText("");

                    messageAuthor.setText("");
                }

            }
            if (conversationGroup.getLastMessage() != null) {

                messageText.setText(conversationGroup.getLastMessage().getMessageText());


                // Joined with ', ' in HashSet order, so the order may vary; a name found both in
                // preferences and in the message appears once.
                messageAuthor.setText(TextUtils.join(", ", recipientlist));


                SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                // Formatted in UTC rather than the device zone, so 18:30 UTC shows as 06:30 PM
                // whatever the device setting.
                displayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                messageCreationDate.setText(displayFormat.format(conversationGroup.getLastMessage().getCreatedDate()));
            } else {
                messageText.setText("");

                messageAuthor.setText(TextUtils.join(", ", recipientlist));

                messageCreationDate.setText("");
            }
        } catch (Exception e) {
            logger.error("Error in setting the message", e);
        }


    }


}
