/*
 * Holds the five TextViews of one message_list_item row, looked up once when the row is created,
 * and fills them from a Message each time the row is bound. bindMessage writes the author id, the
 * creation date through its toString, the message text, the message id and the conversation id
 * into their views. It is owned by MessageListAdapter.ItemViewHolder, one instance per inflated
 * row.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.view.View;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Message;

import org.apache.commons.lang3.time.FastDateFormat;

public class MessageListViewHolder {
    private static final FastDateFormat visitDateFormat = FastDateFormat.getInstance("MM/dd/yyyy");
    TextView messageAuthor;
    TextView messageCreationDate;
    TextView messageText;
    TextView messageId;
    TextView messageConversationId;

    /**
     * The view ids are looked up once here, so later binds only set text on the cached views.
     */
    MessageListViewHolder(View itemView) {

        this.messageAuthor = (TextView) itemView.findViewById(R.id.message_list_author);
        this.messageCreationDate = (TextView) itemView.findViewById(R.id.message_list_creation_date);
        this.messageText = (TextView) itemView.findViewById(R.id.message_list_text);
        this.messageId = (TextView) itemView.findViewById(R.id.message_list_id);
        this.messageConversationId = (TextView) itemView.findViewById(R.id.message_list_conversation_id);


    }

    /**
     * Overwrites all five fields on every bind, so a recycled row shows nothing left over from its
     * previous message.
     */
    public void bindMessage(Message message) {
        messageAuthor.setText(message.getAuthorId());
        messageCreationDate.setText(message.getCreatedDate().toString());
        messageText.setText(message.getMessageText());
        messageId.setText(message.getMessageId());
        messageConversationId.setText(message.getMessageConversationId());

    }
}
