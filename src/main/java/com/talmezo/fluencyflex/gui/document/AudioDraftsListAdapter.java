/*
 * Shows audio draft documents in a list whose first two rows are fixed: row 0 is a header, row 1
 * is an info line whose text depends on whether any drafts exist, and each row from 2 on is one
 * card per document. setDocuments sorts and swaps in a new list only when its contents differ.
 * Binding colours each card by whether DraftsThresholdChecker judges its last update stale. A long
 * press tints the card with the theme colour and records it, and clearSelection later restores the
 * stale or normal colour remembered for that card at its last bind.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioDraftsListAdapter extends DocumentListAdapter{

    /**
     * Holds the documents for rows 2 and up, so row n shows documents.get(n - 2).
     */
    private List<Document> documents = new ArrayList<>();
    /**
     * Cards tinted by a long press since the last clearSelection.
     */
    private List<CardView> selectedList = new ArrayList<>();
    /**
     * Staleness last bound to each card, read by clearSelection to choose the colour to restore.
     */
    private Map<CardView, Boolean> cardStale = new HashMap<>();

    @Override
    public long getItemId(int position) {
        // Fixed rows use their own position as id, while document rows use the hash of the local
        // document id; for example, position 3 maps to documents.get(1).
        if(position > 1){
            return documents.get(position - 2).getLocalDocumentId().hashCode();
        }
        else return position;
    }

    /**
     * Puts the background for its current draft back on every card that was long-pressed, then
     * forgets those cards.
     */
    public void clearSelection(){
        for (CardView cardView: selectedList){
            Boolean stale = cardStale.get(cardView);
            int colour = (stale != null && stale) ? R.color.stale_drafts_color : R.color.list_background_color;
            cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(colour));
        }
        selectedList.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Row 0 is the header and gets no binding here.
        if(position == 1){
            DocumentListAdapter.InfoViewHolder holder = (DocumentListAdapter.InfoViewHolder)viewHolder;
            if(documents.size() > 0){
                ((TextView)holder.itemView).setText(holder.itemView.getContext().getString(R.string.list_info_audio_drafts));
            }
            else{
                ((TextView)holder.itemView).setText(holder.itemView.getContext().getString(R.string.list_info_audio_drafts_empty));
            }
        }
        else if(position > 1){
            final Document document = documents.get(position - 2);
            // Stored per card so that a long-press highlight can later be undone to the matching
            // colour.
            Boolean documentStale = DraftsThresholdChecker.getInstance().isDraftStale(document.getLastUpdatedOn());
            DocumentListAdapter.ItemViewHolder holder = (DocumentListAdapter.ItemViewHolder) viewHolder;
            cardStale.put((CardView) holder.itemView, documentStale);
            holder.documentListViewHolder.bindDocument(document,worktypeDisplayOption);

            if(documentStale){
                ((CardView)holder.itemView).setCardBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.stale_drafts_color));
            }
            else{
                ((CardView)holder.itemView).setCardBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.list_background_color));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    documentListOnTouchListener.documentClicked(document);
                }
            });


            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CardView cardView = (CardView) view;
                    // Returning true below consumes the long press, so the click listener does not
                    // also fire for it.
                    selectedList.add(cardView);
                    cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.appthemeflex_color));

                    documentListOnTouchListener.documentLongClicked(document);

                    return true;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the info row, so an empty list still gives a count
        // of 2 and the info row shows its empty message.
        return 2 + (documents == null ? 0 : documents.size());
    }

    public void setDocuments(List<Document> sourceDocuments){

        // A null list leaves the current data and display untouched.
        if(sourceDocuments == null) return;

        // If the size matches and every new document is already present, the data counts as
        // unchanged and no re-sort or refresh happens; contains relies on Document equality. For
        // example, old [A,B] and new [B,A] return early.
        if(this.documents.size() == sourceDocuments.size()){
            boolean reload = false;

            for(Document document: sourceDocuments){
                if(!this.documents.contains(document)) {
                    reload = true;
                    break;
                }
            }

            if(!reload) return;
        }

        // The passed list is sorted in place and kept as the adapter's own list, not copied.
        sortDocuments(sourceDocuments);
        this.documents = sourceDocuments;

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) return TYPE_CF_HEADER;
        if(position == 1) return TYPE_INFO;

        return TYPE_ITEM;
    }
}
