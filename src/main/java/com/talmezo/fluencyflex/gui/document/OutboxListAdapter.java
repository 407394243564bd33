/*
 * Lays out the outbox list as two fixed rows followed by grouped documents. setDocuments puts
 * SIGNED, REJECTED and DRAFT documents in a saving group and SENTTOHIM, SENTTOTX and SENTTORECOG
 * in a sending group, and drops any other state. It then builds a flat list of view-type/value
 * pairs, with a heading before each non-empty group. The counting, id, view-type and binding
 * methods read that list shifted by two: position 0 is the facility header, 1 is the info line,
 * and p ≥ 2 is allItems.get(p - 2).
 */
package com.talmezo.fluencyflex.gui.document;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;

import java.util.ArrayList;
import java.util.List;

public class OutboxListAdapter extends DocumentListAdapter {

    /**
     * Each pair holds a view type and a value: for TYPE_ITEM the index into documents, and for
     * TYPE_GROUP_HEADING a string resource id.
     */
    private List<Pair<Integer, Integer>> allItems = new ArrayList<>();

    private List<Document> documents = new ArrayList<>();

    @Override
    public int getItemCount() {
        int count = 0;
        if (allItems != null) {
            count = allItems.size();
        }
        // Example: one saving and two sending documents give two headings and three items, so 5 +
        // 2 = 7 rows. An empty list still gives the two fixed rows.
        return count + 2;
    }

    @Override
    public long getItemId(int position) {
        // Document rows use the hash of their local id, so a row keeps its id when it moves.
        // Headings use their resource id, and the two fixed rows use their position.
        if (position >= 2) {
            Pair<Integer, Integer> item = allItems.get(position - 2);
            if (item.first == TYPE_ITEM) {
                return documents.get(item.second).getLocalDocumentId().hashCode();
            } else {
                return item.second.hashCode();
            }
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_CF_HEADER;
        } else if (position == 1) {
            return TYPE_INFO;
        }
        return allItems.get(position - 2).first;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }

        if (position == 1) {
            InfoViewHolder viewHolder = (InfoViewHolder) holder;
           // The info row switches to the empty message when no document fell into either group.
           if (allItems.size() > 0) {
               ((TextView)viewHolder.itemView).setText(viewHolder.itemView.getContext().getString(R.string.list_info_outbox));
           } else {
               ((TextView)viewHolder.itemView).setText(viewHolder.itemView.getContext().getString(R.string.list_info_outbox_empty));
           }
            return;
        }

        Pair<Integer, Integer> item = allItems.get(position - 2);
        if (item.first == TYPE_GROUP_HEADING) {
            InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
            ((TextView)infoViewHolder.itemView).setText(infoViewHolder.itemView.getContext().getString(item.second));
            return;
        }

        final Document document = documents.get(item.second);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // The listener is set again on every bind, so a recycled row calls back with the document
        // it now shows.
        viewHolder.documentListViewHolder.bindDocument(document, worktypeDisplayOption);

        // Set onClickListener
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OutboxListAdapter.this.documentListOnTouchListener.documentClicked(document);
            }
        });
    }


    /**
     * Builds fresh lists and swaps both fields in before notifyDataSetChanged, so new items are
     * never read against the old documents list.
     */
    public void setDocuments(List<Document> outboxDocumentList) {
        List<Document> saving = new ArrayList<>();
        List<Document> sending = new ArrayList<>();

        for (Document document : outboxDocumentList) {
            switch (document.getJobWorkflowState()) {
                case SIGNED:
                case REJECTED:
                case DRAFT:
                    saving.add(document);
                    break;
                case SENTTOHIM:
                case SENTTOTX:
                case SENTTORECOG:
                    sending.add(document);
                    break;
                default:
                    // NO OP
                    break;
            }
        }

        sortDocuments(saving);
        sortDocuments(sending);

        List<Pair<Integer, Integer>> items = new ArrayList<>();
        List<Document> documents = new ArrayList<>();

        if (saving.size() > 0) {
            items.add(Pair.create(TYPE_GROUP_HEADING, R.string.outbox_heading_saving));
            for (Document document : saving) {
                documents.add(document);
                // documents.size() - 1 is the index of the document just added. For example, the
                // first sending document after two saving ones gets index 2.
                items.add(Pair.create(TYPE_ITEM, documents.size() - 1));
            }
        }

        if (sending.size() > 0) {
            items.add(Pair.create(TYPE_GROUP_HEADING, R.string.outbox_heading_sending));
            for (Document document : sending) {
                documents.add(document);
                items.add(Pair.create(TYPE_ITEM, documents.size() - 1));
            }
        }

        this.documents = documents;
        this.allItems = items;
        notifyDataSetChanged();
    }
}
