/*
 * RecyclerView adapter that shows a list of Document rows, each inflated from document_list_item.
 * setDocuments replaces the whole list and asks the view to redraw. Each row is bound through
 * AppointmentDetailListViewHolder with the NameOnly worktype option, and a tap passes that row's
 * document to the listener set by setAppointmentDetailOnTouchListener. There is a single view
 * type.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDetailsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final static int TYPE_ITEM = 1;
    protected AppointmentDetailOnTouchListener mAppointmentDetailOnTouchListener;
    private List<Document> documents = new ArrayList<>();

    @Override
    public int getItemCount() {
        // The list starts non-null and is only cleared and refilled, so the null branch is a guard
        // that returns zero rows.
        return documents == null ? 0 : documents.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the document id, so two different document ids can share the same
        // item id.
        return documents.get(position).getDocumentId().hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final Document document = documents.get(position);

        ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        AppointmentDetailListViewHolder listViewHolder = itemHolder.mAppointmentDetailListViewHolder;
        listViewHolder.bindDocument(document, WorktypeDisplayOption.NameOnly);
        // The listener is read when the row is tapped, not when it is bound, so it has to be set
        // before the first tap or the click dereferences null.
        itemHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppointmentDetailOnTouchListener.documentSelected(document);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any other view type would return a null holder, but getItemViewType always answers
        // TYPE_ITEM, so this branch is the one always taken.
        if (type == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .document_list_item, viewGroup, false);
            viewHolder = new ItemViewHolder(view);
        }
        return viewHolder;
    }

    public void setAppointmentDetailOnTouchListener(AppointmentDetailOnTouchListener
                                                            appointmentDetailOnTouchListener) {
        this.mAppointmentDetailOnTouchListener = appointmentDetailOnTouchListener;
    }

    public void setDocuments(List<Document> documentsToSet) {
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen until setDocuments runs again.
        documents.clear();
        documents.addAll(documentsToSet);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public AppointmentDetailListViewHolder mAppointmentDetailListViewHolder;

        public ItemViewHolder(View view) {
            super(view);
            this.view = view;
            mAppointmentDetailListViewHolder = new AppointmentDetailListViewHolder(view);
        }
    }
}
