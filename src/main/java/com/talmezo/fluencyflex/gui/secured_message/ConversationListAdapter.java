/*
 * Feeds a RecyclerView two fixed header rows followed by one card per ConversationGroup. Position
 * 0 is a group heading and position 1 an info line whose text depends on whether any groups exist.
 * From position 2 on, rows map to messages.get(position - 2). Item rows delegate their content to
 * ConversationListViewHolder and alternate background colour by position. A click reports the
 * comma-joined conversation ids that the holder stored in its id text view.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; getItemViewType maps position 0, position 1 and all later positions to these.
     */
    protected static final int TYPE_GROUP_HEADING = 2;
    protected static final int TYPE_INFO = 1;
    protected static final int TYPE_ITEM = 3;
    public ConversationListOnTouchListener conversationListOnTouchListener;
    private List<ConversationGroup> messages = new ArrayList<>();
    /**
     * Cards whose background clearSelection restores to the list colour before emptying this list.
     */
    private List<CardView> selectedList = new ArrayList<>();

    public static class InfoViewHolder extends RecyclerView.ViewHolder {

        public InfoViewHolder(View view) {
            super(view);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ConversationListViewHolder messageListViewHolder;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            messageListViewHolder = new ConversationListViewHolder(itemView);
        }

    }

    public void clearSelection() {
        for (CardView current : selectedList) {
            current.setCardBackgroundColor(current.getContext().getResources().getColor(R.color.list_background_color));
        }
        selectedList.clear();
    }

    @Override
    public int getItemCount() {
        int itemCount = (messages == null) ? 0 : messages.size();
        // With three groups this gives 5: the heading, the info line and three group rows.
        itemCount = 1 + 1 + itemCount; // 1 for info, 1 for group heading, and number of records
        return itemCount;
    }

    /**
     * Group rows use the hash of the group name, so two groups with the same name share an id;
     * header rows use their position, 0 or 1.
     */
    @Override
    public long getItemId(final int position) {
        if (position > 1) { //position 0 is group heading, position 1 is Info
            return messages.get(position - 2).getGroupName().hashCode();
        } else {
            return position;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Position 0 is not bound here, so the heading row keeps whatever its inflated layout
        // shows.
        if (position == 1) {
            InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
            if (messages.size() > 0) {
                ((TextView) infoViewHolder.itemView).setText(infoViewHolder.itemView.getContext().getString(R.string.list_info_secure_message));
            } else
                ((TextView) infoViewHolder.itemView).setText(infoViewHolder.itemView.getContext().getString(R.string.list_info_secure_message_empty));
        } else if (position > 1) {

            ConversationGroup message = messages.get(position - 2); //the 2 is for the info+groupinfo
            // Even positions (2, 4, ...) get the drafts colour and odd ones the list colour, so
            // the first group row is tinted.
            Boolean isEven = position % 2 == 0;

            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.messageListViewHolder.bindMessage(message);
            if (isEven) {
                ((CardView) itemHolder.itemView).setCardBackgroundColor(itemHolder.itemView.getContext().getResources().getColor(R.color.stale_drafts_color));
            } else {
                ((CardView) itemHolder.itemView).setCardBackgroundColor(itemHolder.itemView.getContext().getResources().getColor(R.color.list_background_color));
            }

            // A new listener is set on every bind and reads the id text at click time, so it
            // reports the group the recycled row currently shows. The touch listener must be set
            // before any click.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conversationListOnTouchListener.conversationClicked(itemHolder.messageListViewHolder.messageConversationId.getText().toString());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Heading and info rows inflate the same layout; an unknown view type returns null.
        if (viewType == TYPE_ITEM) {
            View list_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
            viewHolder = new ItemViewHolder(list_item);
        } else if (viewType == TYPE_GROUP_HEADING) {
            View list_info_heading = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);
            viewHolder = new InfoViewHolder(list_info_heading);
        } else if (viewType == TYPE_INFO) {
            View list_info = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);
            viewHolder = new InfoViewHolder(list_info);
        }
        return viewHolder;
    }

    public void setConversationListOnTouchListener(final ConversationListOnTouchListener listener) {
        conversationListOnTouchListener = listener;
    }

    /**
     * A null list is ignored and the previous groups stay; otherwise the given list itself is
     * stored and the whole view is refreshed.
     */
    public void setMessages(final List<ConversationGroup> nMessages) {
        if (nMessages == null) {
            return;
        }
        messages = nMessages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return TYPE_GROUP_HEADING;
        } else if (position == 1) {
            return TYPE_INFO;
        } else {
            return TYPE_ITEM;
        }
    }
}
