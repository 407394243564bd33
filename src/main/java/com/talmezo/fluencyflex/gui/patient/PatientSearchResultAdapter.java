/*
 * Shows patient search results in a RecyclerView, with one optional header row for the selected
 * client facility. When clientFacility is set, every position is shifted by one: position 0 is the
 * header and position p shows patients[p - 1]; getItemCount, getItemId, getItemViewType and
 * onBindViewHolder all apply this same offset, so a change to one must be matched in the others.
 * The cleared flag, set by clearPatients and reset by setPatients, decides whether the header
 * shows a result count. Taps on a patient row and on the header's change button are passed to
 * listeners that may be null.
 */
package com.talmezo.fluencyflex.gui.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDataBase;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.gui.common.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PatientSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type ids returned by getItemViewType and matched in onCreateViewHolder to pick the
	 * layout.
	 */
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_ITEM = 2;
	private ClientFacilityChangeListener clientFacilityChangeListener;
	private PatientListTapListener patientListTapListener;
	private List<Patient> patients = new ArrayList<>();
	private ClientFacility clientFacility = null;
	/**
	 * Stays true until setPatients runs; while true the header hides its result count, so no count
	 * appears before any results have been set.
	 */
	private boolean cleared = true;
	/**
	 * Used when binding to find the facility visit header whose HL7 id is ADTDataManager.mrnHl7,
	 * which supplies the label for the MRN line.
	 */
	ADTDataManager adtDataManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
	private Context ctx = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();

	@Inject
	public PatientSearchResultAdapter() {
		// With stable ids, RecyclerView matches rows across notifyDataSetChanged by getItemId, so
		// that method must give the same id for the same patient at any position.
		setHasStableIds(true);
	}

	/**
	 * Empties the list in place and marks the results as cleared. Because setPatients keeps the
	 * list it is given rather than a copy, this also empties that caller's list.
	 */
	public void clearPatients() {
		patients.clear();
		cleared = true;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// No facility means no header, so rows equal patients; with a facility one header row is
		// added, e.g. 3 patients give 4 rows.
		if (clientFacility == null) {
			return patients.size();
		}
		return patients.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		if (clientFacility == null) {
			return patients.get(position).getPatientId().hashCode();
		} // else 0 is the header
		else if (position > 0){
			// Position p above 0 maps to patient p - 1; position 0 falls through and returns 0 as
			// the header's id.
			return patients.get(position - 1).getPatientId().hashCode();
		} return position;

	}

	@Override
	public int getItemViewType(int position) {
		// The header type exists only at position 0 and only while a facility is set.
		if (clientFacility != null && position == 0) {
			return TYPE_HEADER;
		}
		return TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (clientFacility != null && position == 0) {
			ClientFacilityHeaderViewHolder cfHolder = (ClientFacilityHeaderViewHolder) holder;
			if (clientFacility != null) {
				cfHolder.clientFacilityName.setText(clientFacility.getName());
				cfHolder.clientFacilityName.setVisibility(View.VISIBLE);
			} else {
				cfHolder.clientFacilityName.setVisibility(View.GONE);
			}
			// cleared hides the count; otherwise even an empty result from setPatients shows a
			// count of 0 through the string resource.
			if (cleared) {
				cfHolder.resultCount.setVisibility(View.GONE);
			} else {
				String resultCount = DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getString(R.string.d_results_found, patients.size());
				cfHolder.resultCount.setText(resultCount);
				cfHolder.resultCount.setVisibility(View.VISIBLE);
			}
		} else {
			// Strips the header offset: with a facility, position 3 binds patients[2]; without
			// one, position 3 binds patients[3].
			int realPosition = position;
			if (clientFacility != null) {
				realPosition--;
			}
			final Patient patient = patients.get(realPosition);
			PatientViewHolder patientHolder = (PatientViewHolder) holder;
			patientHolder.name.setText(patient.getDisplayName());
			patientHolder.gender.setText(", " + patient.getDisplayGender());
			patientHolder.age.setText(", " + patient.getDisplayAge());
			// With a facility, its visit headers are searched for the MRN HL7 id and a match's
			// display name labels the MRN; with no facility or no match, the generic mrn_s string
			// resource is used.
			List<ADTData> adtDataList = clientFacility != null ? clientFacility.getVisitHeaders() : null;
			ADTDataBase mrnADTData = clientFacility != null ? adtDataManager.findWithHL7Id(ADTDataManager.mrnHl7, adtDataList) : null;
			if(mrnADTData != null) {
				patientHolder.mrn.setText(mrnADTData.getDisplayName() + " :" + patient.getMrn());
			} else {
				patientHolder.mrn.setText(ctx.getString(R.string.mrn_s, patient.getMrn()));
			}

			// Holders are recycled, so both branches set the visibility; otherwise a row without a
			// birth date could show a date left over from a previous patient.
			if (patient.getDateOfBirth() != null) {
				SimpleDateFormat formatter = DateUtil.getDateFormatter();
				patientHolder.dob.setText(ctx.getString(R.string.dob_s, formatter.format(patient.getDateOfBirth())));
				patientHolder.dob.setVisibility(View.VISIBLE);
			} else {
				patientHolder.dob.setVisibility(View.GONE);
			}
			// A new listener is set on every bind so it captures this row's patient; the listener
			// field is read at tap time, so one set later still gets taps.
			patientHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (patientListTapListener != null) {
						patientListTapListener.patientTapped(patient);
					}
				}
			});
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// ret stays null for any view type other than the two constants.
		RecyclerView.ViewHolder ret = null;
		if (viewType == TYPE_ITEM) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.patient_list_item, parent, false);
			ret = new PatientViewHolder(view);
		} else if (viewType == TYPE_HEADER) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.patient_search_top_view, parent, false);
			ret = new ClientFacilityHeaderViewHolder(view);
			// The change button is wired once when the header is created, not on every bind, since
			// its action does not depend on position.
			Button changeClientFacilityButton = (Button) view.findViewById(R.id.patient_change_cf_button);
			changeClientFacilityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clientFacilityChangeListener != null) {
						clientFacilityChangeListener.clientFacilityChangeTapped();
					}
				}
			});
		}
		return ret;
	}

	/**
	 * Setting or clearing the facility adds or removes the header and shifts every position, so
	 * the whole list is refreshed.
	 */
	public void setClientFacility(ClientFacility clientFacility) {
		this.clientFacility = clientFacility;
		notifyDataSetChanged();
	}

	public void setClientFacilityChangeListener(ClientFacilityChangeListener clientFacilityChangeListener) {
		this.clientFacilityChangeListener = clientFacilityChangeListener;
	}

	public void setPatientListTapListener(PatientListTapListener patientListTapListener) {
		this.patientListTapListener = patientListTapListener;
	}

	/**
	 * Keeps the given list itself, and marks the results as no longer cleared so the header shows
	 * the count, even for an empty list.
	 */
	public void setPatients(List<Patient> patients) {
		this.patients = patients;
		cleared = false;
		notifyDataSetChanged();
	}

	/**
	 * Holds the header's facility name and result count views, looked up once when the header is
	 * created.
	 */
	private static class ClientFacilityHeaderViewHolder extends RecyclerView.ViewHolder {
		TextView clientFacilityName;
		TextView resultCount;

		public ClientFacilityHeaderViewHolder(View itemView) {
			super(itemView);

			clientFacilityName = (TextView) itemView.findViewById(R.id.patient_cf_name_text_view);
			resultCount = (TextView) itemView.findViewById(R.id.patient_search_result_number);
		}
	}

	/**
	 * Holds the text views of one patient row, looked up once so binding only sets their text.
	 */
	private static class PatientViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView age;
		TextView gender;
		TextView mrn;
		TextView dob;

		public PatientViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.patient_list_name);
			age = (TextView) itemView.findViewById(R.id.patient_list_age);
			gender = (TextView) itemView.findViewById(R.id.patient_list_gender);
			mrn = (TextView) itemView.findViewById(R.id.patient_list_mrn);
			dob = (TextView) itemView.findViewById(R.id.patient_list_dob);
		}
	}
}
