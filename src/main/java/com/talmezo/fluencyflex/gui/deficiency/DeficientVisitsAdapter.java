/*
 * Supplies the rows of a list of deficient visits to a RecyclerView. Position 0 is a header row,
 * position 1 an info row whose text depends on whether the list is empty, and each later position
 * p shows documents[p - 2], bound through DeficientJobsViewHolder. setDocuments replaces the list
 * and refreshes every row, and a tap on a visit row is passed to the listener set through
 * setDeficientWorktypesOnTouchListener.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.DeficientVisits;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeficientVisitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final static int TYPE_CF_HEADER = 1;

    protected final static int TYPE_INFO = 2;

    protected final static int TYPE_GROUP_HEADING = 3;

    protected final static int TYPE_ITEM = 4;

    protected DeficientWorktypesOnTouchListner deficientWorktypesOnTouchListener;

    private List<DeficientVisits> documents = new ArrayList<>();

    private List<CardView> selectedList = new ArrayList<>();

    private static final Logger logger = LoggerFactory.getLogger(DeficientVisitsAdapter.class.getSimpleName());

    @Override
    public int getItemCount() {
        // Two fixed rows are always counted, so an empty or null list still gives 2 rows: the
        // header and the info text.
        int size = documents == null ? 0 : documents.size();
        // plus 1 info item to show text for empty work list and 1 CF Header
        return size + 2;
    }

    @Override
    public long getItemId(int position) {
        // Visit rows use the visit's hash code as id; the two fixed rows use their positions 0 and
        // 1.
        if (position > 1) {
            return documents.get(position - 2).hashCode();
        }

        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is not bound, so the header row keeps whatever its inflated layout holds.
        if (position == 1) {
            InfoViewHolder viewHolder = (InfoViewHolder) holder;
            // The info row is a bare TextView whose text switches between a list caption and an
            // empty-list message.
            if (documents.size() > 0)
                ((TextView) viewHolder.itemView)
                        .setText(viewHolder.itemView.getContext().getString(R.string.list_info_deficient_visit_document_list));
            else
                ((TextView) viewHolder.itemView)
                        .setText(viewHolder.itemView.getContext()
                                .getString(R.string.list_info_deficient_worktype_documents_empty));
        } else if (position > 1) {
            final DeficientVisits deficietVisit = documents.get(position - 2);
            logger.debug("items of deficient visits:" + deficietVisit + "," + documents.size() + "," + position + "");
            // Since positions 0 and 1 are assigned to the CF header and the
            // info viewholder
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.documentListViewHolder.bindDocument(deficietVisit);

            // The click listener is set again on each bind because the row view is reused for
            // other visits; the touch listener must have been set before a row is tapped.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deficientWorktypesOnTouchListener.onItemClickListener(deficietVisit);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and info types both inflate the same info layout into an InfoViewHolder; a view
        // type other than the listed ones returns null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deficiency_document_visit_list_item, parent, false);
            viewHolder = new DeficientVisitsAdapter.ItemViewHolder(view);
        } else if (viewType == TYPE_GROUP_HEADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_group_heading, parent, false);
            viewHolder = new InfoViewHolder(view);
        } else if (viewType == TYPE_CF_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);
            viewHolder = new InfoViewHolder(view);
        } else if (viewType == TYPE_INFO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);
            viewHolder = new InfoViewHolder(view);
        }
        return viewHolder;
    }

    public void setDeficientWorktypesOnTouchListener(DeficientWorktypesOnTouchListner listener) {
        this.deficientWorktypesOnTouchListener = listener;
    }

    public void setDocuments(List<DeficientVisits> documents) {
        // A null list is ignored and the old rows stay; otherwise the given list itself is kept,
        // so later changes to it show only after another notify.
        if (documents == null) {
            return;
        }
        this.documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the position layout used by getItemCount and onBindViewHolder: 0 header, 1 info,
        // everything after that an item.
        if (position == 0) {
            return TYPE_CF_HEADER;
        } else if (position == 1) {
            return TYPE_INFO;
        }
        return TYPE_ITEM;
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public InfoViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class CFHeaderViewHolder extends RecyclerView.ViewHolder {
        public CFHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the row view in a DeficientJobsViewHolder so visit rows reuse the job row's labels and
     * binding.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public DeficientJobsViewHolder documentListViewHolder;

        public ItemViewHolder(View itemView) {
            super(itemView);
            documentListViewHolder = new DeficientJobsViewHolder(itemView);
        }
    }
}
