/*
 * Displays one patient and that patient's visits as a RecyclerView list of four row kinds: a
 * patient heading, the patient row, a visits heading and one row per visit. getItemViewType and
 * getItemCount map positions to these kinds, and onCreateViewHolder inflates a layout for each
 * kind. onBindViewHolder fills the rows, taking labels from the client facility's visit headers
 * and choosing what to show from the current user's settings. Taps are passed to the registered
 * listeners. Long-pressed visit cards are tinted and remembered until clearSelection resets them.
 */
package com.talmezo.fluencyflex.gui.patient;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDataBase;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.VisitSearchContext;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.gui.common.DateUtil;

import org.kobjects.isodate.IsoDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PatientDetailsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Formats service, admit and discharge dates in the summary visit rows, using the device's
     * default time zone.
     */
    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Row kinds returned by getItemViewType; TYPE_VISIT covers every position from 3 on.
     */
    private static final int TYPE_PATIENT_HEADER = 1;
    private static final int TYPE_PATIENT = 2;
    private static final int TYPE_VISIT_HEADER = 3;
    private static final int TYPE_VISIT = 4;
    /**
     * Finds facility headers by HL7 id in onBindViewHolder; it is fetched from the data access
     * component in the constructor.
     */
    ADTDataManager adtDataManager;
    private Patient patient;
    private PatientListTapListener patientListTapListener;
    private PatientVisitListTapListener patientVisitListTapListener;
    LoginManager loginManager;
    public PatientDetailsListAdapter(){
        adtDataManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
        // Stable ids let RecyclerView keep rows matched to the same patient or visit across
        // notifyDataSetChanged; getItemId supplies them.
        setHasStableIds(true);
    }

    /**
     * Visit cards tinted by a long press, kept so clearSelection can restore their background.
     */
    private List<CardView> selectedList = new ArrayList<>();

    /**
     * Source of the visit headers whose display names label the rows; it must be set through
     * setClientFacility before any row is bound.
     */
    private ClientFacility mClientFacility;

    /**
     * Restores the list background on every long-pressed card and then forgets them all; with
     * nothing selected it does nothing.
     */
    public void clearSelection() {
        for (CardView cardView: selectedList) {
            cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.list_background_color));
        }
        selectedList.clear();
    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one per visit, so a patient with 2 visits gives 5 rows; with no
        // patient the list is empty.
        if (patient != null)
            return  1 /* patient header */ + 1 /* patient row */ + 1 /* visits header */ + patient.getVisits().size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the hashCode of the patient or visit; the two heading rows at positions 0
        // and 2 fall through to the base adapter, which reports no id.
        if (position == 1){
            return patient.hashCode();
        } else if (position >= 3) {
            return patient.getVisits().get(position - 3).hashCode();
        }
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Headers are read on every bind; a lookup that finds nothing gives null, and the row then
        // falls back to a fixed label.
        List<ADTData> headers = mClientFacility.getVisitHeaders();
        ADTDataBase patientIdHeader = adtDataManager.findWithHL7Id(ADTDataManager.mrnHl7, headers);
        ADTDataBase visitNumberHeader = adtDataManager.findWithHL7Id(ADTDataManager.visitHl7, headers);
        ADTDataBase admitDateHeader = adtDataManager.findWithHL7Id(ADTDataManager.admitDateHl7, headers);
        ADTDataBase dischargeDateHeader = adtDataManager.findWithHL7Id(ADTDataManager.dischargeDateHl7, headers);
        ADTDataBase roomNumberHeader = adtDataManager.findWithHL7Id(ADTDataManager.roomNumberHl7, headers);
        ADTDataBase dateOfServiceHeader = adtDataManager.findWithHL7Id(ADTDataManager.dateOfServiceHl7, headers);


        // Together with the MRN header, these name the search contexts left out of the detailed
        // visit text.
        ADTDataBase dobHeader = adtDataManager.findWithHL7Id(ADTDataManager.dobHl7, headers);
        ADTDataBase firstNameHeader = adtDataManager.findWithHL7Id(ADTDataManager.firstNameHl7, headers);
        ADTDataBase lastNameHeader = adtDataManager.findWithHL7Id(ADTDataManager.lastNameHl7, headers);

        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_PATIENT){
            PatientViewHolder patientViewHolder = (PatientViewHolder) holder;
            patientViewHolder.patientNameView.setText(patient.getDisplayName());
            patientViewHolder.patientGenderView.setText(", " + patient.getDisplayGender());
            patientViewHolder.patientAgeView.setText(", " + patient.getDisplayAge());
            // When the MRN header is found, its display name replaces the default "mrn" label.
            if (patientIdHeader != null) {
                patientViewHolder.patientMrnView.setText(patientIdHeader.getDisplayName() + ": " + patient.getMrn());
            }else {
                patientViewHolder.patientMrnView.setText("mrn: " + patient.getMrn());
            }

            // The DOB line is hidden rather than left blank when no date of birth is known, and
            // shown again when a recycled row binds a patient that has one.
            if (patient.getDateOfBirth() != null) {
                patientViewHolder.patientDobView.setVisibility(View.VISIBLE);
                SimpleDateFormat simpleDateFormat = DateUtil.getDateFormatter();
                String dob = simpleDateFormat.format(patient.getDateOfBirth());
                patientViewHolder.patientDobView.setText(String.format("DOB : %s",dob));
            }
            else {
                patientViewHolder.patientDobView.setVisibility(View.GONE);
            }

            // The listener is checked at tap time, so a listener set after binding still receives
            // taps.
            patientViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (patientListTapListener != null){
                        patientListTapListener.patientTapped(patient);
                    }
                }
            });
        } else if (itemViewType >= TYPE_VISIT) {

            VisitViewHolder visitViewHolder = (VisitViewHolder) holder;
            // Visit rows start at position 3, so position 4 shows the second visit.
            final Visit b = patient.getVisits().get(position - 3);
            User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();

            // When this setting parses as true, the row lists the visit's search contexts; when it
            // is absent or holds any other value, the row shows the fixed visit summary.
            UserSetting isAdvancedFluencyContextEnabled = user.getSettings().get("ShowPatientVisitContext");

            if (isAdvancedFluencyContextEnabled != null && Boolean.valueOf(isAdvancedFluencyContextEnabled.getValue()) == true) {


                SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmmSS");
                // Cleared first so a recycled row does not keep text from the visit it showed
                // before; details then starts empty.
                visitViewHolder.visitDetailsView.setText("");
                CharSequence details = visitViewHolder.visitDetailsView.getText();
                for (VisitSearchContext visitSearchContext : b.getSearchFieldsContexts()) {

                    // Contexts are skipped when their name matches, ignoring case, the display
                    // name of the MRN, DOB, first name or last name header.
                    if ((patientIdHeader != null && visitSearchContext.getName().equalsIgnoreCase(patientIdHeader.getDisplayName())) ||
                            (dobHeader != null && visitSearchContext.getName().equalsIgnoreCase(dobHeader.getDisplayName())
                                    || (firstNameHeader != null && visitSearchContext.getName().equalsIgnoreCase(firstNameHeader.getDisplayName())
                                    || (lastNameHeader != null && visitSearchContext.getName().equalsIgnoreCase(lastNameHeader.getDisplayName()))))) {
                        continue;
                    }
                    // The first non-date entry goes in with no leading newline; each later entry
                    // is joined with a newline.
                    if (TextUtils.isEmpty(details) && !(visitSearchContext.getType().equalsIgnoreCase("xs:date") || visitSearchContext.getType().equalsIgnoreCase("xs:dateTime"))) {
                        details = visitSearchContext.getName() + " :" + visitSearchContext.getValue();
                    } else {
                        if (visitSearchContext.getType().equalsIgnoreCase("xs:date") || visitSearchContext.getType().equalsIgnoreCase("xs:dateTime")) {
                            Date date = null;
                            try {
                                // Date contexts are parsed from the parsed value as an ISO
                                // date-time; if parsing fails, the raw value is shown instead of a
                                // converted date.
                                date = IsoDate.stringToDate(visitSearchContext.getParsedValue(), IsoDate.DATE_TIME);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (date != null) {
                                String dateNew = convertDateToLocalTimezone(date, b.getClientFacilityId());
                                details = (TextUtils.isEmpty(details) ? "" : details + "\n") + visitSearchContext.getName() + " :" + dateNew;
                            } else
                                details = (TextUtils.isEmpty(details) ? "" : details + "\n") + visitSearchContext.getName() + " :" + visitSearchContext.getValue();
                        } else
                            details = details + "\n" + visitSearchContext.getName() + " :" + visitSearchContext.getValue();
                    }
                }
                visitViewHolder.visitDetailsView.setText(details);
            } else {
                // Summary layout: a visit-number line first, then the service, admit and discharge
                // dates and the room, each added on its own line only when present; a visit with
                // only an admit date shows two lines.
                if (visitNumberHeader != null) {
                    visitViewHolder.visitDetailsView.setText(visitNumberHeader.getDisplayName() + ": " + b.getVisitNumber());
                }else {
                    visitViewHolder.visitDetailsView.setText("Visit# :" + b.getVisitNumber());
                }

                if (b.getServiceDate() != null) {
                    String details = visitViewHolder.visitDetailsView.getText().toString();
                    if (dateOfServiceHeader != null) {
                        visitViewHolder.visitDetailsView.setText(details + "\n" + dateOfServiceHeader.getDisplayName() + ": " + dateFormat.format(b.getServiceDate()));
                    } else {
                        visitViewHolder.visitDetailsView.setText(details + "\n" + "Date Of Service:" + dateFormat.format(b.getServiceDate()));
                    }
                }
                if (b.getAdmissionDate() != null) {
                    String details = visitViewHolder.visitDetailsView.getText().toString();
                    if (admitDateHeader != null) {
                        visitViewHolder.visitDetailsView.setText(details + "\n" + admitDateHeader.getDisplayName() + ": " + dateFormat.format(b.getAdmissionDate()));
                    } else {
                        visitViewHolder.visitDetailsView.setText(details + "\n" + "Admit On: " + dateFormat.format(b.getAdmissionDate()));
                    }
                }
                if (b.getDischargeDate() != null) {
                    String details = visitViewHolder.visitDetailsView.getText().toString();
                    if (dischargeDateHeader != null) {
                        visitViewHolder.visitDetailsView.setText(details + "\n" + dischargeDateHeader.getDisplayName() + ": " + dateFormat.format(b.getDischargeDate()));
                    } else {
                        visitViewHolder.visitDetailsView.setText(details + "\n" + "Discharged On : " + dateFormat.format((b.getDischargeDate())));
                    }
                }
                // An empty room string counts as absent.
                if (b.getRoom() != null && b.getRoom().length() > 0) {
                    String details = visitViewHolder.visitDetailsView.getText().toString();
                    if (roomNumberHeader != null) {
                        visitViewHolder.visitDetailsView.setText(details + "\n" + roomNumberHeader.getDisplayName() + ":" + b.getRoom());
                    } else {
                        visitViewHolder.visitDetailsView.setText(details + "\n" + "Room# :" + b.getRoom());
                    }
                }
            }
            // The visit b is captured on each bind, so a recycled holder reports the visit it last
            // showed.
            visitViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (patientVisitListTapListener != null){
                        patientVisitListTapListener.visitTapped(patient, b);
                    }
                }
            });

            // Long-press selection is turned on only when ShowPatientRoundsList is true (default
            // false) and AllowLocalStorageOfPHI is not false (default true).
            boolean showPatientRoundsList = false;
            UserSetting firstTimeUser = user.getSettings().get("ShowPatientRoundsList");
            if (firstTimeUser != null) showPatientRoundsList = Boolean.parseBoolean(firstTimeUser.getValue());

            boolean keepPHILocal = true;
            UserSetting keepPHI =  user.getSettings().get("AllowLocalStorageOfPHI");
            if (keepPHI != null) keepPHILocal  = Boolean.parseBoolean(keepPHI.getValue());

            if (keepPHILocal && showPatientRoundsList)
            visitViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // This cast requires the visit row's root view to be a CardView.
                    final CardView view = (CardView) v;
                    selectedList.add(view);
                    view.setCardBackgroundColor(view.getContext().getResources().getColor(R.color.appthemeflex_color));
                    patientVisitListTapListener.visitLongTapped(patient, b);
                    // Returning true consumes the press, so the ordinary tap listener does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        RecyclerView.ViewHolder viewHolder = null;

        // Only the four kinds from getItemViewType reach here; the heading kinds get a plain
        // holder because onBindViewHolder leaves them as inflated.
        if (viewType == TYPE_VISIT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.visit_list_item, parent, false);
            viewHolder = new VisitViewHolder(itemView);
        } else if (viewType == TYPE_PATIENT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_list_item, parent, false);
            viewHolder = new PatientViewHolder(itemView);
        } else if (viewType == TYPE_PATIENT_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_list_group_heading, parent, false);

            viewHolder = new RecyclerView.ViewHolder(itemView) {
            };
        }
        else if (viewType == TYPE_VISIT_HEADER){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.visit_list_group_heading, parent, false);
            // The visit heading's tap-and-hold hint is always hidden in this list.
            TextView textView = itemView.findViewById(R.id.visitTapAndHold);
            textView.setVisibility(View.GONE);
            viewHolder = new RecyclerView.ViewHolder(itemView) {
            };
        }
        return viewHolder;
    }

    /**
     * Takes effect on the next bind; rows already shown are not refreshed.
     */
    public void setClientFacility(ClientFacility clientFacility) {
        this.mClientFacility = clientFacility;
    }

    /**
     * Refreshes the whole list, since the row count and every row depend on the patient.
     */
    public void setPatient(Patient patient) {
        this.patient = patient;
        notifyDataSetChanged();
    }

    /**
     * With a null listener, taps on the patient row do nothing.
     */
    public void setPatientListTapListener(PatientListTapListener patientListTapListener) {
        this.patientListTapListener = patientListTapListener;
    }

    /**
     * Receives both taps and long presses on visit rows.
     */
    public void setPatientVisitListTapListener(PatientVisitListTapListener patientVisitListTapListener) {
        this.patientVisitListTapListener = patientVisitListTapListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are fixed rows; every later position is a visit.
        switch (position){
            case 0:
                return TYPE_PATIENT_HEADER;
            case 1:
                return TYPE_PATIENT;
            case 2:
                return TYPE_VISIT_HEADER;

        }
        return TYPE_VISIT;
    }

    /**
     * Holds the patient row's text views so that binding does not look them up again.
     */
    private static class PatientViewHolder extends RecyclerView.ViewHolder{
        TextView patientNameView;
        TextView patientAgeView;
        TextView patientGenderView;
        TextView patientMrnView;
        TextView patientDobView;

        public PatientViewHolder(View itemView) {
            super(itemView);
            patientNameView = itemView.findViewById(R.id.patient_list_name);
            patientAgeView = itemView.findViewById(R.id.patient_list_age);
            patientGenderView = itemView.findViewById(R.id.patient_list_gender);
            patientMrnView =  itemView.findViewById(R.id.patient_list_mrn);
            patientDobView =  itemView.findViewById(R.id.patient_list_dob);
        }
    }

    /**
     * Holds the single text view that carries every visit detail line.
     */
    private static class VisitViewHolder extends RecyclerView.ViewHolder{
        TextView visitDetailsView;

        public VisitViewHolder(View itemView) {
            super(itemView);
            visitDetailsView = itemView.findViewById(R.id.visit_list_visit_details);
        }
    }

    /**
     * Formats a date as MM/dd/yy HH:mm. Unless EnableFlexTimezoneConversion is present and not
     * true, it finds the visit's facility. If that facility has an ADT time zone, it reads the
     * default-zone wall-clock text as if it were in the facility zone and formats it back in the
     * default zone. For example, with a facility zone five hours behind the default, text showing
     * 14:00 is read as facility time and shown as 19:00. Every other path returns the plain
     * default-zone text.
     */
    private static String convertDateToLocalTimezone(Date date, Long clientFacilityId){
        SimpleDateFormat ft= new SimpleDateFormat ("MM'/'dd'/'yy HH:mm");

        String formatedDate = ft.format(date);
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        UserSetting demographicSetting = user.getSettings().get("EnableFlexTimezoneConversion");

        if ( demographicSetting != null && !Boolean.valueOf(demographicSetting.getValue()))
            return ft.format(date);

        if (clientFacilityId != null){
            List<ClientFacility> facilities = DependencyInjectionDelegate.getDataAccessComponent().clientFacilityManager().getClientFacilities(false);
            ClientFacility currentFacility = null;
            for (ClientFacility clientFacility: facilities){
                // A facility matches on either its client facility id or its ADT company id; the
                // first match wins.
                if (clientFacility.getClientFacilityId().equals(clientFacilityId) ||
                        clientFacility.getAdtCompanyId().equals(clientFacilityId)){
                    currentFacility =  clientFacility;
                    break;
                }
            }

            if (currentFacility != null && !currentFacility.getAdtTimeZone().isEmpty()){
                String dateInUTC = ft.format(date);
                ft.setTimeZone(TimeZone.getTimeZone(currentFacility.getAdtTimeZone()));
                Calendar localCal = Calendar.getInstance();
                try {
                    // If parsing fails, the unconverted text formatted earlier is returned.
                    localCal.setTime(ft.parse(dateInUTC));
                    ft.setTimeZone(TimeZone.getDefault());
                    return ft.format(localCal.getTime());
                } catch (ParseException e) {
                    return formatedDate;
                }
            }
        }

        return ft.format(date);
    }
}
