/*
 * Abstract RecyclerView adapter base for document lists that mix a CF header, info rows, group
 * headings and document items. Subclasses supply the rows, counts and view types. This base
 * inflates a matching layout for each view type and reads the user's work type display option
 * once, at construction. It also offers an in-place sort by creation date and holds the row touch
 * listener.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class  HistoricalDocumentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * onCreateViewHolder maps these view type codes to layouts; subclasses must return them from
     * getItemViewType.
     */
    protected static final int TYPE_ITEM = 4;
    protected static final int TYPE_GROUP_HEADING = 3;
    protected static final int TYPE_CF_HEADER = 1;
    protected static final int TYPE_INFO = 2;
    /**
     * Read from the current user's WorkTypeListSortOption setting. It falls back to NameOnly when
     * there is no user, no settings map or no such entry.
     */
    protected final WorktypeDisplayOption worktypeDisplayOption;
    /**
     * Null until setDocumentListOnTouchListener is called.
     */
    protected HistoricalDocumentListOnTouchListener documentListOnTouchListener;


    protected HistoricalDocumentListAdapter() {

        User u = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if (u != null && u.getSettings() != null) {
            UserSetting us = u.getSettings().get("WorkTypeListSortOption");
            if (us != null) {
                worktypeDisplayOption = WorktypeDisplayOption.getFromValue(us.getValue());
            } else {
                worktypeDisplayOption = WorktypeDisplayOption.NameOnly;
            }
        } else {
            // default to NameOnly if we can't get the setting for any reason.
            worktypeDisplayOption = WorktypeDisplayOption.NameOnly;
        }
        // With stable ids, subclasses need getItemId to return a distinct id per row.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vi= null;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_item, parent, false);
            vi = new ItemViewHolder(v);
        } else if (viewType == TYPE_GROUP_HEADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_group_heading, parent, false);
            vi = new InfoViewHolder(v);
        } else if (viewType == TYPE_CF_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_cf_header, parent, false);

            vi = new CFHeaderViewHolder(v);
        }else if (viewType == TYPE_INFO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);

            vi = new InfoViewHolder(v);
         }
        return vi;
        }
    public void  setDocumentListOnTouchListener(HistoricalDocumentListOnTouchListener listener){
        this.documentListOnTouchListener = listener;
    }
    public static class InfoViewHolder extends RecyclerView.ViewHolder {

        public InfoViewHolder(View itemView) {
            super(itemView);
        }
    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Wraps the item view in a DocumentListViewHolder, which looks up the row's child views.
         */
        public DocumentListViewHolder documentListViewHolder;

        public ItemViewHolder(View itemView) {
            super(itemView);
            documentListViewHolder = new DocumentListViewHolder(itemView);
        }
    }

    public static class CFHeaderViewHolder extends RecyclerView.ViewHolder {

        public CFHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Sorts the documents by creation date, oldest first.
     */
    protected void sortDocuments(List<HistoricalDocument> documents) {
        // Sorts the caller's list in place. Collections.sort is stable, so documents with equal
        // dates keep their order. A null creation date throws when it is compared.
        Collections.sort(documents, new Comparator<HistoricalDocument>() {
            @Override
            public int compare(HistoricalDocument doc1, HistoricalDocument doc2) {
                return doc1.getDocumentCreationDate().compareTo(doc2.getDocumentCreationDate());
            }
        });
    }

}
