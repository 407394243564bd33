/*
 * Backs a chat ListView in which each row shows one Message from a shared list, aligned and
 * coloured by whether the current user wrote it. getView reuses rows through a MessageViewHolder
 * kept in the view tag. It fills in the text, the sent status and a date reformatted for display.
 * For a message with attachments it either decodes bytes that are already held, or asks the
 * hosting ChatActivity to download them. A second MessageViewHolder acts as the download callback:
 * it remembers which message the request was for and forwards the bytes only while the recycled
 * row still shows that message.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatAdapter extends BaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(ChatAdapter.class.getSimpleName());
    /**
     * Passed in by the constructor and changed in place by both add overloads, which do not call
     * notifyDataSetChanged themselves.
     */
    private final List<Message> chatMessages;
    /**
     * Must be a ChatActivity whenever a message with attachments is bound, because getView casts
     * it to request the download.
     */
    private Activity context;

    public ChatAdapter(Activity context, List<Message> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }

    /**
     * Plays two roles. As a row's holder it owns the row's widgets and boundMessageId. As a
     * download callback only row and boundMessageId are set, and boundMessageId is the id the
     * request was made for.
     */
    private static class MessageViewHolder implements ChatActivityChatAdapterInterface{
        public LinearLayout contentLayout;
        public LinearLayout backgroundLayout;
        public TextView messageText;
        public TextView sentStatusText;
        public TextView infoText;
        public ImageView attachmentImage;
        /**
         * Id of the message the row currently displays, rewritten on every getView so that a late
         * callback can tell whether the row has since been rebound.
         */
        public Object boundMessageId;
        /**
         * Non-null only on callback instances, where it points at the real row holder the bytes
         * are meant for.
         */
        private MessageViewHolder row;

        /**
         * A callback instance forwards the bytes to its row when the ids still match and otherwise
         * drops them. A row instance decodes the bytes and shows them. For example, a request made
         * for message A is ignored once the row has been rebound to message B.
         */
        @Override
        public void setInlineImage(byte[] data) {
            if (row != null) {
                // Only apply the image if the row still shows the message it was requested for.
                if (boundMessageId != null && boundMessageId.equals(row.boundMessageId)) {
                    row.setInlineImage(data);
                }
                return;
            }
            if (data != null) {
                logger.debug("setting inlinemessage");
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Fixed target size ignores aspect ratio, so a 300x150 source becomes a 150x150
                // square.
                Bitmap inlineImageBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                attachmentImage.setImageBitmap(inlineImageBitmap);
            } else {
                logger.info("Inline image is null for message:" + messageText.toString());
            }
        }
    }

    /**
     * Looks each widget up once per inflated row so that recycled rows skip findViewById; row and
     * boundMessageId stay null on these holders.
     */
    private MessageViewHolder createViewHolder(View v) {
        MessageViewHolder holder = new MessageViewHolder();
        holder.messageText = (TextView) v.findViewById(R.id.txtMessage);
        holder.contentLayout = (LinearLayout) v.findViewById(R.id.content);
        holder.backgroundLayout = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.infoText = (TextView) v.findViewById(R.id.txtInfo);
        holder.sentStatusText = (TextView) v.findViewById(R.id.mesgSentStatus);
        holder.attachmentImage = (ImageView) v.findViewById(R.id.attachmentImageViewInMessage);
        return holder;
    }

    /**
     * Each branch first clears the opposite RelativeLayout rule with addRule(rule, 0), because a
     * recycled row keeps the rules of its previous message. Without the reset a row could carry
     * both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT. Messages from others get the incoming
     * background with right gravity; own messages get the outgoing background with left gravity.
     */
    private void setAlignment(MessageViewHolder holder, boolean isMe) {
        if (!isMe) {
            holder.backgroundLayout.setBackgroundResource(R.drawable.in_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.backgroundLayout.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.backgroundLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.contentLayout.setLayoutParams(lp);

            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
            textLayoutParams.gravity = Gravity.RIGHT;
            holder.messageText.setLayoutParams(textLayoutParams);

            textLayoutParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            textLayoutParams.gravity = Gravity.RIGHT;
            holder.infoText.setLayoutParams(textLayoutParams);
        } else {
            holder.backgroundLayout.setBackgroundResource(R.drawable.out_message_bg);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.backgroundLayout.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.backgroundLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.contentLayout.setLayoutParams(lp);
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
            textLayoutParams.gravity = Gravity.LEFT;
            holder.messageText.setLayoutParams(textLayoutParams);

            textLayoutParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            textLayoutParams.gravity = Gravity.LEFT;
            holder.infoText.setLayoutParams(textLayoutParams);
        }
    }

    /**
     * Compares the message's author id with the current user's name from the HTTP auth, falling
     * back to the id stored in preferences for that username when the auth value is null. Quotes
     * are stripped from the user value and both sides are trimmed, so an author id of ' 42'
     * matches a stored '"42"'.
     */
    public Boolean Isme(Message message) {
        String mhaUserName = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getHttpAuth().getMhaUserName();
        if (mhaUserName == null) {
            mhaUserName = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getMhaUserId(DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getUsername());
        }
        mhaUserName = mhaUserName.replace("\"","");
        logger.debug("Messageinfo:all:" + message.getMessageId());

        String msgFrom = message.getAuthorId();
        if (msgFrom.trim().equals(mhaUserName.trim())){
            logger.debug("Messageinfo:Isme:" + message.getMessageId());
            return true;
        }else return false;
    }

    public void add(Message message) {
        chatMessages.add(message);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem likewise returns null instead of throwing.
        if (chatMessages != null) {
            return chatMessages.size();
        } else {
            return 0;
        }

    }

    @Override
    public Message getItem(int position) {
        if (chatMessages != null) {
            return chatMessages.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when messages are inserted ahead of existing
        // ones.
        return position;
    }

    /**
     * Resets everything an earlier message could have changed (visibility, minimum size, image,
     * status, alignment, text), because convertView may still show an older message.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        Message message = getItem(position);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_chat_message, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        holder.sentStatusText.setVisibility(View.VISIBLE);
        // Set before any download is requested, so a callback from an earlier bind of this row
        // sees a different id and is dropped.
        holder.boundMessageId = message.getMessageId();
        if (message.getAttachments() != null && message.getAttachments().size() > 0) {
            holder.attachmentImage.setVisibility(View.VISIBLE);
            holder.backgroundLayout.setMinimumHeight(200);
            holder.backgroundLayout.setMinimumWidth(200);
            System.out.println("attachment files:" + message.getAttachments().get(0).first + "," + message.getAttachments().get(0).second);
            // Bytes the secured message manager already holds for this id are shown at once; null
            // means they still have to be fetched.
            byte[] inlineData = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getAttachmentBinaryData(message.getMessageId());
            if (inlineData == null) {
                logger.debug("downloading attachment file for " + message.getAttachments().get(0));
                // Clears the previous message's picture so a recycled row doesn't show it while
                // the download runs.
                holder.attachmentImage.setImageDrawable(null);
                // A fresh callback per request captures the message id now, since the row holder's
                // own id changes whenever the row is rebound.
                MessageViewHolder request = new MessageViewHolder();
                request.row = holder;
                request.boundMessageId = message.getMessageId();
                ((ChatActivity) context).downloadAndOpenInlineAttachment(message.getMessageId(), message.getAttachments().get(0).first, request);
            } else {
                holder.setInlineImage(inlineData);
            }
        } else {
            // Messages without attachments hide the image and lower the minimum size from 200 to
            // 20.
            holder.attachmentImage.setVisibility(View.GONE);
            holder.backgroundLayout.setMinimumHeight(20);
            holder.backgroundLayout.setMinimumWidth(20);
        }
        logger.debug("chat message sent status:" + message.getSentStatus());

        // Only a non-null status changes the line: true hides it and false shows the failure
        // notice.
        if (message.getSentStatus() != null) {
            holder.sentStatusText.setText("");
            holder.sentStatusText.setVisibility(View.GONE);
            if (message.getSentStatus() == true) {
                holder.sentStatusText.setText("");
                holder.sentStatusText.setVisibility(View.GONE);
            } else {
                holder.sentStatusText.setText("Failed to send the message");
                holder.sentStatusText.setVisibility(View.VISIBLE);
            }
        }
        // The status line is shown only on the user's own messages; rows from others always hide
        // it, whatever the status.
        boolean isMe = Isme(message);
        if (!isMe) {
            holder.sentStatusText.setText("");
            holder.sentStatusText.setVisibility(View.GONE);
        }
        setAlignment(holder, isMe);
        holder.messageText.setText(message.getMessageText());

        //convert the created date into the display format
        String dateString = "";
        // The created date is turned into a string with toString and re-parsed with the
        // Date.toString pattern, then shown as month/day/year and a 12-hour time, so 14:05 becomes
        // 02:05 PM. If parsing fails, the raw toString text is shown instead.
        DateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        DateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
        try {
            String inputDateString = message.getCreatedDate().toString();
            Date date = null;
            date = inputFormat.parse(inputDateString);
            String outputDate = outputFormat.format(date);
            dateString = outputDate;
            holder.infoText.setText(dateString);
        } catch (Exception ee) {
            holder.infoText.setText(message.getCreatedDate().toString());
        }
        return convertView;
    }


    /**
     * Matches entries by message id, sets their sent status to null and notifies the list so that
     * rows rebind; it notifies once for each matching entry.
     */
    public void updateMessageSendingStatus(Message message) {
        for (Message chatMessage : this.chatMessages) {
            if (chatMessage.getMessageId().equals(message.getMessageId())) {
                chatMessage.setSentStatus(null);
                notifyDataSetChanged();
            }
        }

    }


    /**
     * Appends in the given order; as with add(Message), the adapter is not notified here.
     */
    public void add(List<Message> messages) {
        chatMessages.addAll(messages);
    }

}
