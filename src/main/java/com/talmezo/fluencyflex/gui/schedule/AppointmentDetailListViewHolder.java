/*
 * Binds one document row. The constructor looks up the row's views once, and `bindDocument` fills
 * them from a `Document` and its patient. Optional parts such as the worktype, stat flag and age
 * are hidden when they have no value.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;

public class AppointmentDetailListViewHolder {


	TextView documentIdTextView;
	TextView worktypeTextView;
	TextView patientName;
	TextView patientMRN;
	ImageView versionWarningImageView;
	TextView statTextView;
	TextView ageTextView;


	/**
	 * The row layout must contain every id looked up here.
	 */
	AppointmentDetailListViewHolder(View rowView) {
		this.documentIdTextView = (TextView) rowView.findViewById(R.id.document_list_document_id);
		this.worktypeTextView = (TextView) rowView.findViewById(R.id.document_list_worktype);
		this.patientName = (TextView) rowView.findViewById(R.id.document_list_name);
		this.patientMRN = (TextView) rowView.findViewById(R.id.document_list_mrn);
		this.versionWarningImageView = (ImageView) rowView.findViewById(R.id.document_list_version_mismatch);
		this.statTextView = (TextView) rowView.findViewById(R.id.document_list_stat);
		this.ageTextView = (TextView) rowView.findViewById(R.id.document_list_age);

	}

    /**
     * document.getPatient() must be non-null. With no worktype, the worktype view is hidden.
     */
    void bindDocument(Document document, WorktypeDisplayOption worktypeDisplayOption) {

        if (document.getWorktype() != null) {
            this.worktypeTextView.setText(document.getWorktype().getDisplayName(worktypeDisplayOption));
            this.worktypeTextView.setVisibility(View.VISIBLE);
        } else {
            this.worktypeTextView.setVisibility(View.GONE);
        }
        // An empty or null document id shows the not-assigned text. Otherwise the id is formatted
        // into a string resource through the injected application context.
        if (TextUtils.isEmpty(document.getDocumentId())) {
            this.documentIdTextView.setText(R.string.doc_num_not_assigned);
        } else {
            Context context = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
            String prompt = context.getString(R.string.document_number_d, document.getDocumentId());
            this.documentIdTextView.setText(prompt);
        }

        // A blank patient name falls back to `Patient.getUnavailableName()`.
        if (TextUtils.isEmpty( document.getPatient().getDisplayName() )) {
        	this.patientName.setText(Patient.getUnavailableName());
        } else {
            this.patientName.setText( document.getPatient().getDisplayName() );
        }

        if (TextUtils.isEmpty( document.getPatient().getMrn() )) {
        	this.patientMRN.setText("");
        } else {
            this.patientMRN.setText(document.getPatient().getMrn() );
        }

		// The version warning is hidden for every document bound here.
		this.versionWarningImageView.setVisibility(View.GONE);

        if (document.getStat()) {
			this.statTextView.setVisibility(View.VISIBLE);
        } else {
			this.statTextView.setVisibility(View.GONE);
        }

        // The age is shown only when it is present and positive, for example 42 gives ", 42"
        // followed by the `age_year_old` text. Null, zero or a negative age hides the view.
        if( document.getPatient().getAge() != null) {
            int ageValue = document.getPatient().getAge();
            if(ageValue > 0) {
                this.ageTextView.setText(", " + ageValue + ageTextView.getContext().getString(R.string.age_year_old));
                this.ageTextView.setVisibility(View.VISIBLE);
            }
            else{
                this.ageTextView.setVisibility(View.GONE);
            }
        }
        else{
            this.ageTextView.setVisibility(View.GONE);
        }
    }
}
