/*
 * Binds a worktype deficiency to one row: the constructor finds the three labels once, and
 * bindWorktype writes the worktype name alone, its to-dictate count into the visits label and its
 * to-sign count into the documents label.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import android.view.View;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.WorktypeDeficiency;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;

public class DeficientWorktypeViewHolder {
    TextView nameTextView, visitsCountTextView, documentCountTextView;
    public DeficientWorktypeViewHolder(View itemView) {
        nameTextView = itemView.findViewById(R.id.deficiency_list_name);
        visitsCountTextView = itemView.findViewById(R.id.deficiency_list_visits_count);
        documentCountTextView = itemView.findViewById(R.id.deficiency_list_documents_count);
    }

    public void bindWorktype(WorktypeDeficiency workDeficiency) {
            nameTextView.setText(workDeficiency.getWorktype().getDisplayName(WorktypeDisplayOption.NameOnly));
            visitsCountTextView.setText(String.valueOf(workDeficiency.getToDictateCount()));
            documentCountTextView.setText(String.valueOf(workDeficiency.getToSignCount()));
    }
}
