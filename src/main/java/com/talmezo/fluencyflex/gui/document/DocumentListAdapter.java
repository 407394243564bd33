/*
 * Base class for RecyclerView adapters that show documents in rows of four kinds: a CF header, an
 * info row, a group heading and a document item. At construction it reads the current user's
 * WorkTypeListSortOption setting once into worktypeDisplayOption and turns on stable ids.
 * onCreateViewHolder inflates one layout for each row kind. Subclasses get the display option, a
 * shared sortDocuments helper and a touch-listener field to work with, and they supply the item
 * count, view types and binding.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.LoginManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class DocumentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view-type codes that subclasses report and onCreateViewHolder maps to layouts. The group
     * heading and info rows both use InfoViewHolder.
     */
    protected static final int TYPE_CF_HEADER = 1;
    protected static final int TYPE_INFO = 2;
    protected static final int TYPE_GROUP_HEADING = 3;
    protected static final int TYPE_ITEM = 4;

    protected final WorktypeDisplayOption worktypeDisplayOption;

    protected DocumentListOnTouchListener documentListOnTouchListener;

    /**
     * A null user, null settings or a missing WorkTypeListSortOption entry each fall back to
     * NameOnly. Otherwise the setting's value is passed to WorktypeDisplayOption.getFromValue.
     * With stable ids on, RecyclerView matches rows across updates through getItemId, so each row
     * needs its own id.
     */
    protected DocumentListAdapter() {
        LoginManager mLoginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();

        UserSetting worktypeListSortOption = null;
        User currentUser = mLoginManager.getCurrentUser();
        if (currentUser != null && currentUser.getSettings() != null) {
            worktypeListSortOption = currentUser.getSettings().get("WorkTypeListSortOption");
        }
        if (worktypeListSortOption != null) {
            worktypeDisplayOption = WorktypeDisplayOption.getFromValue(worktypeListSortOption.getValue());
        } else {
            worktypeDisplayOption = WorktypeDisplayOption.NameOnly;
        }

        setHasStableIds(true);
    }

    /**
     * Any viewType other than the four constants yields null, so subclasses must report only those
     * codes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        if (viewType == TYPE_ITEM) {
            View documentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_item, parent, false);
            result = new ItemViewHolder(documentView);
        } else if (viewType == TYPE_GROUP_HEADING) {
            View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_group_heading, parent, false);
            result = new InfoViewHolder(infoView);
        } else if (viewType == TYPE_CF_HEADER) {
            View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_cf_header, parent, false);
            result = new CFHeaderViewHolder(infoView);
        } else if (viewType == TYPE_INFO) {
            View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);
            result = new InfoViewHolder(infoView);
        }
        return result;
    }

    public void setDocumentListOnTouchListener(DocumentListOnTouchListener documentListOnTouchListener) {
        this.documentListOnTouchListener = documentListOnTouchListener;
    }

    /**
     * Sorts the given list in place, so it must be modifiable. Stat documents come first, and
     * within each group documents run by ascending author timestamp. Example: A (stat, 10:05), B
     * (not stat, 09:00) and C (stat, 09:30) sort to C, A, B. B comes last because comparing B with
     * a stat document returns 1.
     */
    protected void sortDocuments(List<Document> documents) {
        Collections.sort(documents, new Comparator<Document>() {
            @Override
            public int compare(Document o1, Document o2) {

                int result = 0;
                // Equal stat flags give 0 here, so the timestamp comparison decides. That
                // comparison calls compareTo on o1's timestamp, so the timestamp must not be null.
                if (o1.getStat() && o2.getStat() || !o1.getStat() && !o2.getStat()) {
                    result = 0;
                } else if (o2.getStat()) {
                    result = 1;
                } else {
                    result = -1;
                }

                if (result != 0) {
                    return result;
                } else {
                    return o1.getAuthorTimestamp().compareTo(o2.getAuthorTimestamp());
                }
            }
        });
    }

    /**
     * Wraps a DocumentListViewHolder built on the same view, and subclasses bind item rows through
     * that field.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public DocumentListViewHolder documentListViewHolder;
        public ItemViewHolder(View itemView) {
            super(itemView);
            documentListViewHolder = new DocumentListViewHolder(itemView);
        }
    }

    public static class CFHeaderViewHolder extends RecyclerView.ViewHolder {
        public CFHeaderViewHolder(View v) {
            super(v);
        }
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public InfoViewHolder(View infoView) {
            super(infoView);
        }
    }
}
