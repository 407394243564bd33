/*
 * RecyclerView adapter for a flat list of historical documents. Each row shows the work type name
 * and a "created by" line, and forwards taps to a HistoricalDocListOnTouchListener. A document
 * whose OID reads "No documents found." is drawn as a placeholder row with no click handling.
 */
package com.talmezo.fluencyflex.gui.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.HistoricalDocument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoricalDocumentListAdpater extends RecyclerView.Adapter<HistoricalDocumentListAdpater.DocumentViewHolder> {
    
    /**
     * Replaced, never mutated, by setHistoricalDocuments. It starts empty, so the count is 0
     * before the first call.
     */
    private List<HistoricalDocument> mHistoricalDocuments = new ArrayList<>();
    protected HistoricalDocListOnTouchListener documentListOnTouchListener;
    private Context context;

    @Override
    public int getItemCount() {
        return mHistoricalDocuments.size();
    }
    public HistoricalDocumentListAdpater(){
        // The application context from the data access component, used only to resolve string
        // resources.
        this.context = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
    }
    public void  setDocumentListOnTouchListener(HistoricalDocListOnTouchListener listener){
        this.documentListOnTouchListener = listener;
    }
    public void setHistoricalDocuments( List<HistoricalDocument> documents )
    {
        // Copies the list so later changes by the caller do not reach the adapter, then redraws
        // every row.
        mHistoricalDocuments = new ArrayList<>( documents );
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder documentViewHolder, final int i) {
        final HistoricalDocument document = mHistoricalDocuments.get(i);
        // The placeholder row is matched by OID, ignoring case; this branch clears the click
        // listener.
        if(document.getDocumentOID().equalsIgnoreCase("No documents found.")){
            // Recycled holders may still carry a click listener from an earlier document row, so
            // it is removed explicitly.
            documentViewHolder.itemView.setOnClickListener(null);
            documentViewHolder.mWorktypeNameView.setText(context.getString(R.string.string_noDocs));
            documentViewHolder.mCreatedbyOnDateView.setText("");
        }else {

            documentViewHolder.mWorktypeNameView.setText(document.getDocumentWorkType().getWorktypeName());

            // The creation date, converted from a Calendar with getTime(), is shown as yyyy-MM-dd.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            String formattedDate = dateFormat.format(document.getDocumentCreationDate().getTime());
            // Fills the two arguments of the string resource with the dictator's display name and
            // the formatted date.
            String createdDetails = context.getString(R.string.string_created_by_s, document.getDictator().getDisplayName(), formattedDate);
            documentViewHolder.mCreatedbyOnDateView.setText(createdDetails);
            documentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound document to the listener set through
                    // setDocumentListOnTouchListener.
                    documentListOnTouchListener.documentClicked(document);

                }
            });
        }
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.historical_item_view,viewGroup,false);
        return new DocumentViewHolder(v);
    }

    public static class DocumentViewHolder extends RecyclerView.ViewHolder{
        protected TextView mWorktypeNameView;
        protected TextView mCreatedbyOnDateView;
        public DocumentViewHolder(View v) {
            super(v);
            mWorktypeNameView = (TextView) v.findViewById( R.id.document_worktypeName );
            mCreatedbyOnDateView = (TextView) v.findViewById( R.id.creatdeby_onDate );
        }


    }
}
