/*
 * Binds a list of patient and visit pairs to RecyclerView cards, optionally preceded by one header
 * row that shows the selected client facility and a button to change it. When a facility is set,
 * every adapter position shifts by one: position 0 is the header and position n maps to list index
 * n-1. getItemCount, getItemId, getItemViewType, getSectionName and onBindViewHolder all apply
 * this shift. Each card's detail text is built by appending lines, using facility-specific labels
 * found through ADTDataManager when they exist and string resources otherwise. Long taps highlight
 * cards and record them in a selection list that clearSelection resets.
 */
package com.talmezo.fluencyflex.gui.patient;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDataBase;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.VisitSearchContext;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.gui.common.DateUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.kobjects.isodate.IsoDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedPatientsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter
{
    private static final Logger logger = LoggerFactory.getLogger(SavedPatientsListAdapter.class.getSimpleName());
    /**
     * Static formatters built from locale-best patterns; the constructor replaces both with
     * DateUtil formatters, so every instance and the static time zone conversion share whichever
     * pair was assigned last.
     */
    private static SimpleDateFormat toUIDateFormatDate = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(),
        "MMM dd, yyyy"));
    private static SimpleDateFormat toUIDateFormatDateTime = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(),
        "MM/dd/yyyy hh:mm:ss"));

    /**
     * Fixed month/day/year format, used by getDisplayDate for header display types other than Date
     * and DateTime; pattern is only written to the debug log.
     */
    final java.text.DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    final String pattern = ((SimpleDateFormat) dateFormat).toPattern();

    private ClientFacilityChangeListener clientFacilityChangeListener;
    /**
     * Starts empty so counts and binding work before setPatientVisits is called; that setter swaps
     * in the caller's list reference.
     */
    private List<Pair<Patient, Visit>> patientVisits = new ArrayList<>();
    private PatientVisitListTapListener patientVisitListTapListener;

    /**
     * Null means no header row and no position shift; it also leaves the visit header list empty
     * during binding.
     */
    private ClientFacility clientFacility = null;

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Read at bind time to decide whether a card gets a long-click listener.
     */
    private boolean userConnected = true;

    /**
     * Holds card views rather than data, so a highlight belongs to whichever visit a recycled card
     * currently shows.
     */
    private List<CardView> selectedList = new ArrayList<CardView>();

    ADTDataManager adtDataManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
    private Context ctx = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();

    public SavedPatientsListAdapter() {
        // Stable ids make RecyclerView rely on getItemId, which derives them from the pair hash
        // codes.
        setHasStableIds(true);

        // date-only formatter
        toUIDateFormatDate = DateUtil.getDateFormatter();

        // date and time formatter
        toUIDateFormatDateTime = DateUtil.getDateTimeFormatter();

    }

    /**
     * Formats with the date-time formatter when type is true and with the date formatter
     * otherwise. It returns that device-zone text unchanged if the EnableFlexTimezoneConversion
     * setting exists and is not "true", if adtId is null, if no matching facility is found, or if
     * its zone is empty. Otherwise the text is re-read as a time in the facility's zone and
     * formatted again in the device zone. For example, with the device on UTC and a facility six
     * hours behind UTC, a value shown as 10:00 is read as 10:00 facility time and comes back as
     * 16:00.
     */
    private static String convertDateToLocalTimezone(Date parsedValue, Long adtId, Boolean type) {

        SimpleDateFormat formatter = toUIDateFormatDate;
        if (type)
            formatter = toUIDateFormatDateTime;

        String newDate = formatter.format(parsedValue);

        UserSetting userSetting = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
            .getCurrentUser().getSettings().get("EnableFlexTimezoneConversion");
        if (userSetting != null) {
            // Boolean.valueOf(String) yields true only for "true" in any case, so any other stored
            // value turns conversion off.
            Boolean set = Boolean.valueOf(userSetting.getValue());
            if (set != null && !set) {
                return newDate;
            }
        }

        ClientFacility adtFacility = null;
        if (adtId != null) {
            // Takes the first facility in the returned list whose client facility id or ADT
            // company id equals adtId.
            List<ClientFacility> list = DependencyInjectionDelegate.getDataAccessComponent().clientFacilityManager().getClientFacilityWithADTId(adtId);
            for (ClientFacility clientFacility : list) {
                if (clientFacility.getClientFacilityId().equals(adtId) || clientFacility.getAdtCompanyId().equals(adtId)) {
                    adtFacility = clientFacility;
                    break;
                }
            }
        } else {
            return newDate;
        }

        if (adtFacility == null || adtFacility.getAdtTimeZone().isEmpty())
            return newDate;

        // Use a the ADT Client Facility's time zone.
        newDate = formatter.format(parsedValue);
        // The formatter is shared and static, so this zone change is seen by every other user of it
        // until it is reset below.
        formatter.setTimeZone(TimeZone.getTimeZone(adtFacility.getAdtTimeZone()));


        Calendar cal = Calendar.getInstance();
        try {
            // Parsing with the facility zone set treats the device-zone text as facility local
            // time; a parse failure returns the device-zone text.
            cal.setTime(formatter.parse(newDate));

            // Use a device time zone.
            formatter.setTimeZone(TimeZone.getDefault());
            newDate = formatter.format(cal.getTime());
            return newDate;
        } catch (ParseException e) {
            return newDate;
        }

    }


    /**
     * Chooses the formatter from the header's display type, so the same visit date can render as
     * date only, date and time, or the fixed month/day/year form.
     */
    private String getDisplayDate(ADTData header, Date date) {
        if (header.getDisplayDataType() == ADTDisplayDataType.Date) {
            return toUIDateFormatDate.format(date);
        } else if (header.getDisplayDataType() == ADTDisplayDataType.DateTime) {
            return toUIDateFormatDateTime.format(date);
        } else {
            return dateFormat.format(date);
        }
    }

    private boolean isUserConnected() {
        return userConnected;
    }

    /**
     * Restores the default background on each highlighted card before emptying the list, so no
     * card stays colored after the selection is dropped.
     */
    public void clearSelection() {
        Iterator<CardView> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            CardView cardView = iterator.next();
            cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.list_background_color));

        }
        selectedList.clear();

    }

    @Override
    public int getItemCount() {
        // One extra row for the facility header; for example, three visits with a facility set
        // give a count of four.
        if (clientFacility == null) {
            return patientVisits.size();
        } else {
            return patientVisits.size() + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        long id;

        if (clientFacility == null) {
            // Ids come from Pair.hashCode, which combines the hash codes of the Patient and the
            // Visit.
            id = patientVisits.get(position).hashCode();
        } else {
            if (position <= 0) {
                // Only the header row reaches this branch, so it always gets id 0.
                id = position;
            } else {
                id = patientVisits.get(position - 1).hashCode();
            }
        }

        return id;
    }

    @Override
    public int getItemViewType(int position) {
        if (clientFacility != null && position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Supplies the fast-scroll bubble letter: the first character of the last name, for example
     * "S" for "Smith", "#" when the name is null or empty, and an empty string for the header row
     * or an empty list.
     */
    @Override
    public String getSectionName(int position) {
        if (patientVisits == null || patientVisits.size() <= 0 || (clientFacility != null && position <= 0)) {
            return "";
        } else {

            Pair<Patient, Visit> patientVisitPair = patientVisits.get(clientFacility == null ? position : position - 1);
            Patient patient = patientVisitPair.first;

            if (patient.getLastName() == null ||
                patient.getLastName().length() <= 0) {
                return "#";
            } else {
                return patient.getLastName().substring(0, 1);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder type is guaranteed here because getItemViewType returns TYPE_HEADER
        // for exactly this case.
        if (clientFacility != null && position == 0) {
            if (clientFacility != null) {
                ((PatientCfViewHolder) holder).clientFacilityNameText.setText(clientFacility.getName());
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        } else {

            int internalPosition;

            // Maps the adapter position to a list index; with a facility set, position 1 reads
            // index 0.
            if (clientFacility == null) {
                internalPosition = position;
            } else {
                internalPosition = position - 1;
            }

            Pair<Patient, Visit> patientVisitPair = patientVisits.get(internalPosition);

            final PatientItemViewHolder itemHolder = (PatientItemViewHolder) holder;
            final Patient patient = patientVisitPair.first;
            itemHolder.nameText.setText(patient.getDisplayName());
            itemHolder.nameText.setTypeface(null, Typeface.BOLD);
            itemHolder.genderText.setText(", " + patient.getDisplayGender());
            itemHolder.ageText.setText(", " + patient.getDisplayAge());
            final Visit visit = patientVisitPair.second;

            // Header lookups run against the facility's visit headers. Each header that isn't
            // found switches its line below to a string-resource label.
            final List<ADTData> adtData = clientFacility != null ? clientFacility.getVisitHeaders() : new ArrayList<ADTData>();
            ADTDataBase mrnHeader = adtDataManager.findWithHL7Id(adtDataManager.mrnHl7, adtData);
            ADTDataBase visitNumberHeader = adtDataManager.findWithHL7Id(adtDataManager.visitHl7, adtData);
            ADTData admitDateHeader = adtDataManager.findWithHL7Id(adtDataManager.admitDateHl7, adtData);
            ADTData dischargeDateHeader = adtDataManager.findWithHL7Id(adtDataManager.dischargeDateHl7, adtData);
            ADTDataBase roomNumberHeader = adtDataManager.findWithHL7Id(adtDataManager.roomNumberHl7, adtData);
            ADTDataBase dobHeader = adtDataManager.findWithHL7Id(adtDataManager.dobHl7, adtData);
            ADTDataBase firstNameHeader = adtDataManager.findWithHL7Id(adtDataManager.firstNameHl7, adtData);
            ADTDataBase lastNameHeader = adtDataManager.findWithHL7Id(adtDataManager.lastNameHl7, adtData);

            // The MRN line is always written first, because every later step reads detailText back
            // and appends to it.
            if (mrnHeader != null) {
                itemHolder.detailText.setText(mrnHeader.getDisplayName() + " :" + patient.getMrn());
            } else {
                itemHolder.detailText.setText(DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getText(R.string.patient_mrn_label) + " :" + patient.getMrn());
            }

            UserSetting userSetting = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
                .getCurrentUser().getSettings().get("ShowPatientVisitContext");
            // A true ShowPatientVisitContext setting lists the visit's search-field contexts; a
            // missing or other setting shows the fixed visit, admission, discharge and room lines.
            if (userSetting != null && Boolean.valueOf(userSetting.getValue())) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmSS");

                // Because the MRN line was just set, this text is normally non-empty and each
                // context goes on its own new line.
                CharSequence text = itemHolder.detailText.getText();

                // Contexts whose names match the MRN, date-of-birth, first-name or last-name
                // header labels (ignoring case) are skipped.
                for (VisitSearchContext context : visit.getSearchFieldsContexts()) {

                    if(mrnHeader != null && context.getName().equalsIgnoreCase(mrnHeader.getDisplayName())) {
                        continue;
                    }
                    if(dobHeader != null && context.getName().equalsIgnoreCase(dobHeader.getDisplayName())) {
                        continue;
                    }
                    if(firstNameHeader != null && context.getName().equalsIgnoreCase(firstNameHeader.getDisplayName())) {
                        continue;
                    }
                    if(lastNameHeader != null && context.getName().equalsIgnoreCase(lastNameHeader.getDisplayName())) {
                        continue;
                    }

                    // Reached only when the MRN line left the text empty; that first context is
                    // added without a date conversion or leading newline.
                    if (TextUtils.isEmpty(text))
                        text = context.getName() + " :" + context.getValue();
                    else {

                        // Only the xs:date and xs:dateTime types are parsed as ISO date-times.
                        // When parsing fails or yields null, the raw value is shown as-is.
                        if(context.getType().equalsIgnoreCase("xs:date") || context.getType().equalsIgnoreCase("xs:dateTime") ) {

                            Date date = null;
                            try {
                                date = IsoDate.stringToDate(context.getParsedValue(),IsoDate.DATE_TIME);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if (date != null) {

                                // The visit's client facility id is the adtId used to look up the
                                // facility time zone; the dateTime type selects the date-time
                                // formatter.
                                String newDate = convertDateToLocalTimezone(date, visit.getClientFacilityId(), context.getType().equalsIgnoreCase("xs:dateTime") );
                                text = text + "\n" + context.getName() + " :" + newDate;
                            } else {
                                text = text + "\n" + context.getName() + " :" + context.getValue();
                            }

                        } else {
                            text = text + "\n" + context.getName() + " :" + context.getValue();
                        }
                    }
                }

                itemHolder.detailText.setText(text);
            }  else {

                logger.debug("admin date pattern:" + pattern);

                CharSequence text = itemHolder.detailText.getText();
                // With a header, the line uses the header's label; without one, the visit_s_num
                // resource receives the current text and the visit number as format arguments.
                if (visitNumberHeader != null) {
                    text = text + "\n" + visitNumberHeader.getDisplayName() + " :" +
                        visit.getVisitNumber();
                    itemHolder.detailText.setText(text);
                } else {
                    itemHolder.detailText.setText(ctx.getString(R.string.visit_s_num, text, visit.getVisitNumber()));
                }

                // Reads the text back because the branch above may have replaced it through a
                // resource string.
                text = itemHolder.detailText.getText();
                if (visit.getAdmissionDate() != null) {
                    if (admitDateHeader != null) {
                        text = text + "\n" + admitDateHeader.getDisplayName() + " :" +
                            getDisplayDate(admitDateHeader, visit.getAdmissionDate());
                        itemHolder.detailText.setText(text);
                    } else {
                        // Without a header, the admission date always uses the date-only
                        // formatter, whatever its type.
                        itemHolder.detailText.setText(ctx.getString(R.string.s_admit_on_s,
                            text, toUIDateFormatDate.format(visit.getAdmissionDate())));
                    }
                } else {
                    // A missing date still produces an empty labelled line when a header exists;
                    // with no header, nothing is appended.
                    if (admitDateHeader != null) {
                        text = text + "\n" + admitDateHeader.getDisplayName() + " :";
                        itemHolder.detailText.setText(text);
                    }
                }

                // get text again after changes above

                text = itemHolder.detailText.getText();
                // Follows the same header and fallback rules as the admission date, using the
                // discharge resource string.
                if (visit.getDischargeDate() != null) {
                    if (dischargeDateHeader != null) {
                        text = text + "\n" + dischargeDateHeader.getDisplayName() + " :" +
                            getDisplayDate(dischargeDateHeader, visit.getDischargeDate());
                        itemHolder.detailText.setText(text);
                    } else {
                        itemHolder.detailText.setText(ctx.getString(R.string.discharged_on_s,
                            text, toUIDateFormatDate.format(visit.getDischargeDate())));
                    }
                } else {
                    if (dischargeDateHeader != null) {
                        text = text + "\n" + dischargeDateHeader.getDisplayName() + " :";
                        itemHolder.detailText.setText(text);
                    }
                }

                text = itemHolder.detailText.getText();
                // An empty room string counts as missing, so only the labelled empty line can
                // appear.
                if (visit.getRoom() != null && visit.getRoom().length() > 0) {
                    if (roomNumberHeader != null) {
                        text = text + "\n" + roomNumberHeader.getDisplayName() + " :" +
                            visit.getRoom();
                        itemHolder.detailText.setText(text);
                    } else {
                        itemHolder.detailText.setText(ctx.getString(R.string.room_number_s,
                            text, visit.getRoom()));
                    }
                } else {
                    if (roomNumberHeader != null) {
                        text = text + "\n" + roomNumberHeader.getDisplayName() + " :";
                        itemHolder.detailText.setText(text);
                    }
                }
            }

            // Re-set on every bind so the click reports the pair this card now shows rather than
            // the one it showed before recycling.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (patientVisitListTapListener != null) {
                        patientVisitListTapListener.visitTapped(patient, visit);
                    }
                }
            });

            // A recycled card drops any highlight left from the visit it showed before.
            if (selectedList.remove(itemHolder.itemView)) {
                ((CardView) itemHolder.itemView).setCardBackgroundColor(itemHolder.itemView.getContext().getResources().getColor(R.color.list_background_color));
            }

            // Disconnected users get no long-click listener; clearing it stops a recycled card
            // from keeping the one from an earlier bind.
            if (isUserConnected()) {
                itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final CardView cardItem = ((CardView) v);
                        // The contains check keeps a card from entering the list twice on repeated
                        // long presses.
                        if (!selectedList.contains(cardItem)) {
                            selectedList.add(cardItem);
                        }
                        cardItem.setCardBackgroundColor(cardItem.getContext().getResources().getColor(R.color.appthemeflex_color));

                        patientVisitListTapListener.visitLongTapped(patient, visit);

                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            } else {
                itemHolder.itemView.setOnLongClickListener(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // An unknown view type yields a null holder.
        if (viewType == TYPE_ITEM) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_patient_list_item, parent, false);
            viewHolder = new PatientItemViewHolder(item);
        } else if (viewType == TYPE_HEADER) {
            View cfView = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_cf_view, parent, false);
            viewHolder = new PatientCfViewHolder(cfView);

            // Wired once when the header view is created; taps do nothing until a change listener
            // is set.
            Button changeCfButton = (Button) cfView.findViewById(R.id.patient_change_cf_button);
            changeCfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clientFacilityChangeListener != null) {
                        clientFacilityChangeListener.clientFacilityChangeTapped();
                    }
                }
            });
        } else {
            viewHolder = null;
        }

        return viewHolder;
    }

    /**
     * A full refresh is required because adding or removing the header shifts every row position.
     */
    public void setClientFacility(ClientFacility clientFacility) {
        this.clientFacility = clientFacility;
        notifyDataSetChanged();
    }

    public void setClientFacilityChangeListener(ClientFacilityChangeListener clientFacilityChangeListener) {
        this.clientFacilityChangeListener = clientFacilityChangeListener;
    }

    public void setPatientVisitListTapListener(PatientVisitListTapListener patientVisitListTapListener) {
        this.patientVisitListTapListener = patientVisitListTapListener;
    }

    /**
     * Stores the caller's list reference; later changes made to it outside this class need another
     * notify before the rows update.
     */
    public void setPatientVisits(List<Pair<Patient, Visit>> patientVisits) {
        this.patientVisits = patientVisits;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the change reaches only cards bound afterwards.
     */
    public void setUserConnected(boolean userConnected) {
        this.userConnected = userConnected;
    }

    /**
     * Looks up the row's text views once per inflated card so binding does not search the view
     * tree again.
     */
    private static class PatientItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView ageText;
        public TextView genderText;
        public TextView detailText;

        public PatientItemViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.saved_patient_list_name);
            this.ageText = (TextView) itemView.findViewById(R.id.saved_patient_list_age);
            this.genderText = (TextView) itemView.findViewById(R.id.saved_patient_list_gender);
            this.detailText = (TextView) itemView.findViewById(R.id.saved_patient_list_detailText);
        }
    }

    private static class PatientCfViewHolder extends RecyclerView.ViewHolder {
        public TextView clientFacilityNameText;

        public PatientCfViewHolder(View itemView) {
            super(itemView);
            this.clientFacilityNameText = (TextView) itemView.findViewById(R.id.patient_cf_name_text_view);
        }
    }

}
