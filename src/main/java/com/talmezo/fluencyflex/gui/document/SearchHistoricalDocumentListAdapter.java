/*
 * RecyclerView adapter that shows historical documents after two fixed rows: a header at position
 * 0 and an info line at position 1. The info line shows either the document count or an empty-list
 * message. Documents sit at positions 2 and above, mapped to allDocuments by subtracting
 * ITEM_COUNT. setDocuments and setHistoricalDocuments replace the list and call
 * notifyDataSetChanged. A clicked document row is reported to documentListOnTouchListener.
 */
package com.talmezo.fluencyflex.gui.document;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchHistoricalDocumentListAdapter extends HistoricalDocumentListAdapter {

    private static final Logger logger = LoggerFactory.getLogger(SearchHistoricalDocumentListAdapter.class.getSimpleName());


    // Rows shown before the documents: a header and an info line
    private static final int ITEM_COUNT = 2;

    /**
     * Application context taken from the data-access component at construction. It formats the
     * document count shown on the info row.
     */
    private Context ctx;
    /**
     * Documents in display order. The document at index i is drawn at adapter position i +
     * ITEM_COUNT.
     */
    private List<HistoricalDocument> allDocuments = new ArrayList<>();
    private List<Pair<Integer, Integer>> allItems = new ArrayList<>();


    /**
     * Reads the application context once here, so the data-access component must be available
     * before the adapter is built.
     */
    public SearchHistoricalDocumentListAdapter() {
        ctx = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
    }

    /**
     * Fixed rows plus documents. For example, three documents give 2 + 3 = 5 rows, and an empty
     * list still gives 2.
     */
    @Override
    public int getItemCount() {
        int itemCount = ITEM_COUNT;

        if (allDocuments != null)
            itemCount += allDocuments.size();


        return itemCount;
    }

    /**
     * The view type depends only on position, so a document row is always TYPE_ITEM whatever the
     * document holds.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_CF_HEADER;
        else if (position == 1)
            return TYPE_INFO;
        else
            return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {

        long itemId = 0;

        // Positions 0 and 1 use the position itself as their ID. A position p of 2 or more uses
        // the hash of the OID of document p − 2, so position 3 takes document 1.
        if (position > ITEM_COUNT - 1) {
            HistoricalDocument document = allDocuments.get(position - ITEM_COUNT);
            itemId = document.getDocumentOID().hashCode();
        } else {
            itemId = position;
        }

        return itemId;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header and gets no binding here. Position 1 is the info line.
        if (position == 1) {
            HistoricalDocumentListAdapter.InfoViewHolder infoViewHolder = (HistoricalDocumentListAdapter.InfoViewHolder) holder;
            // With two documents the count text is formatted with 2. With none, the empty-list
            // string is read through the row's own context instead.
            if (allDocuments.size() > 0 ) {
                ((TextView) infoViewHolder.itemView).setText(ctx.getString(R.string.showing_d_documents, allDocuments.size()));
            } else {
                ((TextView) infoViewHolder.itemView).setText(holder.itemView.getContext().getString(R.string.list_info_historical_document_empty));
            }
        } else if (position > 1) {
            // Subtracting ITEM_COUNT maps the adapter position back to the list, so position 2 is
            // document 0.
            final HistoricalDocument document = allDocuments.get(position - ITEM_COUNT);
            HistoricalDocumentListAdapter.ItemViewHolder itemViewHolder = (HistoricalDocumentListAdapter.ItemViewHolder) holder;
            logger.debug("binding the document.");
            itemViewHolder.documentListViewHolder.bindHistoricalDocumentForSignView(document, WorktypeDisplayOption.NameOnly);

            // A new listener is set on every bind, so a recycled row always reports the document
            // it currently shows.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    documentListOnTouchListener.documentClicked(document);
                }
            });
        }
    }


    /**
     * Merges the two lists into one, with pending documents first and the others after them. Only
     * the pending list goes through sortDocuments, so the others keep the caller's order. For
     * example, 2 pending and 3 others fill positions 2–3 and 4–6. Neither list may be null,
     * because size() is called on both.
     */
    public void setDocuments(List<HistoricalDocument> pendingDocuments, List<HistoricalDocument> othersDocuments) {
        sortDocuments(pendingDocuments);

        allDocuments.clear();
        allItems.clear();

        List<HistoricalDocument> allSortedDocuments = new ArrayList<>();

        if (pendingDocuments.size() > 0) {
            allItems.add(Pair.create(3, R.string.my_pending_sign_documents));

            for (HistoricalDocument d : pendingDocuments) {
                allSortedDocuments.add(d);
                allItems.add(Pair.create(4, (allSortedDocuments.size() - 1)));
            }
        }
        if (othersDocuments.size() > 0) {
            allItems.add(Pair.create(3, R.string.others_pending_sign_documents));

            for (HistoricalDocument d : othersDocuments) {
                allSortedDocuments.add(d);
                allItems.add(Pair.create(4, (allSortedDocuments.size() - 1)));
            }
        }
        allDocuments = new ArrayList<>(allSortedDocuments);
        notifyDataSetChanged();
    }

    /**
     * The caller's list is copied first and only the copy is sorted, so the caller's order is left
     * as it was. A null list makes the ArrayList constructor throw.
     */
    public void setHistoricalDocuments(List<HistoricalDocument> documents) {
        logger.debug("setting historical document:" + documents);
        allDocuments = new ArrayList<>(documents);

        sortDocuments(allDocuments) ;
        notifyDataSetChanged();
    }


}
