/*
 * Feeds a RecyclerView with two fixed rows followed by one card per Message. Position 0 is a group
 * heading, position 1 is an info line whose text depends on whether any messages exist, and each
 * position from 2 onward shows messages.get(position - 2). setMessages sorts the given list by
 * creation date in place and keeps that list. Taps and long presses are forwarded to a
 * MessageListOnTouchListener, and long-pressed cards stay highlighted until clearSelection
 * restores them.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_INFO = 1;
    protected static final int TYPE_ITEM = 3;
    protected static final int TYPE_GROUP_HEADING = 2;
    private List<Message> messages = new ArrayList<>();
    /**
     * Cards highlighted by long press, kept so that clearSelection can restore their background.
     */
    private List<CardView> selectedList = new ArrayList<>();
    public MessageListOnTouchListener messageListOnTouchListener;
    /**
     * Restores the default background on every highlighted card, empties the selection, and then
     * rebinds all rows.
     */
    public void clearSelection() {
        for (CardView cardView: selectedList) {
            cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.list_background_color));
        }
        selectedList.clear();
        notifyDataSetChanged();
    }

    public MessageListAdapter() { }

    @Override
    public int getItemCount() {
        // The two fixed rows are always counted, so 3 messages give 5 items and a null or empty
        // list gives 2.
        return 2 + (null == messages ? 0 : messages.size());
    }

    @Override
    public long getItemId(int position) {
        // Message rows use their conversation id's hash, so position 2 maps to messages.get(0);
        // the two fixed rows return their own position.
        if(position > 1) {
            return messages.get(position - 2).getMessageConversationId().hashCode();
        }else {
            return position;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Position 0, the heading, is not bound here; only the info row and the message rows are.
        if(position == 1) {
            InfoViewHolder holderInfo = (InfoViewHolder)holder;
            if(messages.size() > 0) {
                ((TextView)holderInfo.itemView).setText(holderInfo.itemView.getContext().getString(R.string.list_info_secure_message));
            } else {
                ((TextView)holderInfo.itemView).setText(holderInfo.itemView.getContext().getString(R.string.list_info_secure_message_empty));
            }

        } else if(position > 1) {
            final Message message = messages.get(position - 2) ;
            // Binding a row marks its Message read on the model object, so a message counts as
            // read once its row has been bound.
            message.setIsRead(true);
            // Alternating colours: positions 2, 4 and so on (the first, third, ... message) get
            // the stale colour, while odd positions get the default background.
            Boolean showStaleColor = (position % 2 == 0) ? true : false;

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.messageListViewHolder.bindMessage(message);

            if (showStaleColor) {
                ((CardView)itemHolder.itemView).setCardBackgroundColor(
                        itemHolder.itemView.getContext().getResources().getColor(R.color.stale_drafts_color));
            } else {
                ((CardView)itemHolder.itemView).setCardBackgroundColor(
                        itemHolder.itemView.getContext().getResources().getColor(R.color.list_background_color));
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Requires a listener set through setMessageListOnTouchListener before the
                    // user can tap.
                    messageListOnTouchListener.messageClicked(message);
                }
            });

            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CardView cardView = (CardView)v;
                    // The long-pressed card is remembered and highlighted, and returning true
                    // consumes the event so no click follows it.
                    selectedList.add(cardView);
                    cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.appthemeflex_color));
                    messageListOnTouchListener.messageLongClicked(message);
                    return true;
                }
            });


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            //Inflating recycle view item layout
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
            viewHolder = new ItemViewHolder(itemView);
        } else if (viewType == TYPE_GROUP_HEADING) {
            // The heading and info rows inflate the same info layout and share InfoViewHolder.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);
            viewHolder = new InfoViewHolder(itemView);
        } else if (viewType == TYPE_INFO) {
            //Inflating header view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);
            viewHolder = new InfoViewHolder(itemView);
        }
        // An unrecognised view type leaves this as null; getItemViewType returns only the three
        // known types.
        return viewHolder;
    }

    public void setMessageListOnTouchListener(MessageListOnTouchListener messageListOnTouchListener){
        this.messageListOnTouchListener = messageListOnTouchListener;
    }

    /**
     * Normal message list item
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public MessageListViewHolder messageListViewHolder;

        public ItemViewHolder(View itemView) {
            super(itemView);
            messageListViewHolder = new MessageListViewHolder(itemView);

        }

    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {

        public InfoViewHolder(View headerView) {
            super(headerView);
        }
    }

    /**
     * A null list is ignored and the previous messages stay. Otherwise the caller's own list is
     * reordered in place and kept by reference.
     */
    public void setMessages (List<Message> messages)
    {
        if(null == messages) return;
        sortMessages(messages);
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place before it is stored: oldest first by created date.
     */
    protected void sortMessages(List<Message> messageList) {
        Collections.sort(messageList, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                // Orders messages by ascending creation date, so the oldest message appears first,
                // directly under the info row.
                return o1.getCreatedDate().compareTo(o2.getCreatedDate());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_GROUP_HEADING;
        } else if (position == 1) {
            return TYPE_INFO;
        } else {
            return TYPE_ITEM;
        }
    }

}
