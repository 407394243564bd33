/*
 * RecyclerView adapter that shows a list of DeficientJobs behind two fixed rows. Position 0 is a
 * header row and position 1 an info row, and both are plain InfoViewHolder views with nothing
 * bound. Every later position p shows documents.get(p - 2) through a DeficientJobsViewHolder and
 * reports clicks to the listener set with setDeficientWorktypesOnTouchListener. getItemCount,
 * getItemId, getItemViewType and onBindViewHolder all rely on this same offset of 2.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.DeficientJobs;

import java.util.ArrayList;
import java.util.List;

public class DeficientJobsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    protected static final int TYPE_INFO = 2;
    protected static final int TYPE_ITEM = 4;
    protected static final int TYPE_CF_HEADER = 1;
    protected static final int TYPE_GROUP_HEADING = 3;
    private List<DeficientJobs> documents = new ArrayList<>();
    private List<CardView> selectedList = new ArrayList<>();

    /**
     * Wraps each job row's view and hands binding to a DeficientJobsViewHolder built over the same
     * view.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        public DeficientJobsViewHolder documentListViewHolder;
        public ItemViewHolder(View itemView) {
            super(itemView);
            documentListViewHolder =new DeficientJobsViewHolder(itemView);
        }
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
     * Receives job row clicks through the DeficientJobs overload of the worktype listener
     * interface.
     */
    protected DeficientWorktypesOnTouchListner deficientWorktypesOnTouchListener;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the two fixed rows are always counted; 3 jobs give a
        // count of 5.
        int length = 0;
        if(documents==null)
        {
            length =0;}
        else {
            length = documents.size();
        }
        return length+2;
    }

    @Override
    public long getItemId(int position) {
        // Job rows use the hash of their job id and the fixed rows their position 0 or 1.
        // RecyclerView only uses these ids when stable ids are turned on.
        if(position>1)
            return documents.get(position-2).getJobSummary().getJobId().hashCode();
        else
            return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 1) {
            InfoViewHolder infoViewHolder = (InfoViewHolder) viewHolder;
            int count = documents.size();
        } else if (position >1) {
            // A position maps to documents.get(position - 2), so position 2 is the first job.
            final DeficientJobs documentListItem = documents.get(position-2);
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            // The holder also receives the adapter position, which still includes the two-row
            // offset.
            itemViewHolder.documentListViewHolder.bindDocument(documentListItem,position);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setDeficientWorktypesOnTouchListener must be called before any row is clicked.
                    deficientWorktypesOnTouchListener.onItemClickListener(documentListItem);
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // One layout per view type; the header and info types share the document_list_info layout.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.deficiency_document_visit_list_item, viewGroup, false);
            viewHolder = new ItemViewHolder(v);
        }
        else if (viewType == TYPE_GROUP_HEADING) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.document_list_group_heading, viewGroup, false);
            viewHolder = new InfoViewHolder(v);
        }
        else if (viewType == TYPE_CF_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.document_list_info, viewGroup, false);
            viewHolder = new InfoViewHolder(v);
        }
        else if (viewType == TYPE_INFO) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.document_list_info, viewGroup, false);
            viewHolder = new InfoViewHolder(v);
        }
        return viewHolder;
    }

    public void setDeficientWorktypesOnTouchListener(DeficientWorktypesOnTouchListner onTouchListener) {
        this.deficientWorktypesOnTouchListener = onTouchListener;
    }


    public void setDocuments(List<DeficientJobs> visitList) {
        // A null list is ignored and the previous list stays. Otherwise the given list reference
        // is kept and every row is redrawn.
        if(visitList==null)
        {
            return;
        }
            this.documents = visitList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions map to fixed types: 0 is the header, 1 is info, and anything larger is a job
        // row, so position 4 shows the third job.
        if (position == 0)
            return TYPE_CF_HEADER;
        else if (position == 1) {
            return TYPE_INFO;
        } else {
            return TYPE_ITEM;
        }
    }
}
