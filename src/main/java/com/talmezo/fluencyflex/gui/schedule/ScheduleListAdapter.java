/*
 * Binds a list of appointments to swipeable rows in a RecyclerView and sends row taps and
 * mark-completed presses to a ScheduleListOnTouchListener. Three display flags are read from the
 * current user's settings once, in the constructor. They then decide the row colours, a checked-in
 * dimming and whether the patient type shows. onBindViewHolder rebuilds the full state of each
 * row, resetting whatever a recycled row may carry, and the shared openLayout field lets the swipe
 * listeners track the open row. For fast scrolling, the section label is the first letter of the
 * patient's last name.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Appointment;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private static final Logger logger = LoggerFactory.getLogger(ScheduleListAdapter.class.getSimpleName());
    protected static final int TYPE_ITEM = 1;
    protected ScheduleListOnTouchListener mScheduleListOnTouchListener;
    private List<Appointment> appointments = new ArrayList<>();
    private Boolean showApptsWithDraftsDistinctly = false;
    private Boolean showApptCheckedIn = false;
    private Boolean showPatientApptType=false;
    /**
     * Holds the row that is currently swiped open or opening, or null when there is none; only the
     * swipe listeners set in onBindViewHolder change it.
     */
    private SwipeLayout openLayout = null;

    /**
     * Applies one colour to all six text views of a row, so each colour branch below sets the
     * whole text colour in one call.
     */
    private void setItemTextColor(ItemViewHolder holder,int x){
        holder.mScheduleListViewHolder.ageTextView.setTextColor(x);
        holder.mScheduleListViewHolder.genderTextView.setTextColor(x);
        holder.mScheduleListViewHolder.mrnTextView.setTextColor(x);
        holder.mScheduleListViewHolder.nameTextView.setTextColor(x);
        holder.mScheduleListViewHolder.patientTypeView.setTextColor(x);
        holder.mScheduleListViewHolder.timeTextView.setTextColor(x);
    }


    /**
     * Needs a current user with a settings map at construction time. The flags are not read again
     * afterwards, so a settings change only shows in a newly built adapter.
     */
    public ScheduleListAdapter() {
        // load the current user's display settings
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        // A missing setting or a null value keeps the default of false. Boolean.parseBoolean gives
        // true only for true in any letter case, so "TRUE" turns the flag on and "yes" leaves it
        // off.
        UserSetting showApptsWithDraftsDistinctly = user.getSettings().get("ShowApptsWithDraftsDistinctly");
        if(null != showApptsWithDraftsDistinctly && showApptsWithDraftsDistinctly.getValue() != null) {
            this.showApptsWithDraftsDistinctly = Boolean.parseBoolean(showApptsWithDraftsDistinctly.getValue());
        }

        UserSetting showApptCheckedIn = user.getSettings().get("ShowApptCheckedIn");
        if(null != showApptCheckedIn && showApptCheckedIn.getValue() != null) {
            this.showApptCheckedIn = Boolean.parseBoolean(showApptCheckedIn.getValue());
        }

        UserSetting showApptType = user.getSettings().get("ShowPatientApptType");
        if(null !=showApptType && showApptType.getValue() != null) {
            this.showPatientApptType = Boolean.parseBoolean(showApptType.getValue());

        }
    }
    @Override
    public int getItemCount() {
        // A null list passed to setAppointments counts as empty.
        return appointments == null ? 0 : appointments.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the hash of the appointment id, so two different appointment ids with
        // equal hashes give equal item ids.
        return appointments.get(position).getAppointmentId().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public String getSectionName(int position) {

        // Guards against a null or empty list. For a last name such as Garcia the label is G, and
        // an empty last name gives an empty label.
        if(appointments != null && appointments.size() > 0){
            String lastName = appointments.get(position).getPatient().getLastName();
            return lastName.isEmpty() ? "" : lastName.substring(0,1);
        }
        else
            return "";
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Appointment appointment = appointments.get(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.mScheduleListViewHolder.bindAppointment(appointment);

        logger.debug("isDocumentCreated:"+appointment.isDocumentCreated());
        logger.debug("isDocumentExternallyCreated:"+appointment.isDocumentExternallyCreated());

        // Rows whose document is already created are disabled and can't be swiped. The else branch
        // turns both back on because the holder may be recycled from such a row. The PullOut mode
        // set here is replaced by LayDown further down in the same bind.
        if(appointment.isDocumentCreated()){
            holder.itemView.setEnabled(false);
            ((SwipeLayout)holder.itemView).setSwipeEnabled(false);
            ((SwipeLayout)holder.itemView).setDragDistance(1);
            ((SwipeLayout)holder.itemView).setShowMode(SwipeLayout.ShowMode.PullOut);
        }else{
            holder.itemView.setEnabled(true);
            ((SwipeLayout)holder.itemView).setSwipeEnabled(true);

        }

        // With the drafts flag on, local documents take precedence: an appointment with both local
        // documents and a created document gets the first colour, not the second.
        if(showApptsWithDraftsDistinctly) {
            if (appointment.isHasLocalDocuments()) {
                holder.itemView.findViewById(R.id.appointment_list_card_view).setBackgroundColor(Color.parseColor("#B3FFD700"));
                holder.itemView.findViewById(R.id.appointment_list_card_view).setAlpha((float) 1);
                setItemTextColor(itemViewHolder,Color.BLACK);
            }else if(!appointment.isHasLocalDocuments()&&appointment.isDocumentCreated()){
                holder.itemView.findViewById(R.id.appointment_list_card_view).setBackgroundColor(Color.parseColor("#B33CB371"));
                setItemTextColor(itemViewHolder,Color.BLACK);
                holder.itemView.findViewById(R.id.appointment_list_card_view).setAlpha((float) 1);
            } else{
                holder.itemView.findViewById(R.id.appointment_list_card_view).setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.itemView.findViewById(R.id.appointment_list_card_view).setAlpha((float) 1);
                setItemTextColor(itemViewHolder,Color.BLACK);
            }
        } else {
            // Without the drafts flag, only appointments with a created document get a distinct
            // background.
            if(appointment.isDocumentCreated()) {
                holder.itemView.findViewById(R.id.appointment_list_card_view).setBackgroundColor(Color.parseColor("#9fc6e7"));
                setItemTextColor(itemViewHolder,Color.BLACK);
            }else{
                holder.itemView.findViewById(R.id.appointment_list_card_view).setBackgroundColor(Color.parseColor("#FFFFFF"));
                setItemTextColor(itemViewHolder,Color.BLACK);
            }
        }

        // The drag edge, button style and button text are set on every bind, since a recycled row
        // keeps whatever the last appointment left.
        SwipeLayout swipeLayout = (SwipeLayout) holder.itemView;
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right,  holder.itemView.findViewById(R.id.swipe_bottom_wrapper));
        ((Button)swipeLayout.findViewById(R.id.btn_mark_appointment_as_externally_done)).setTypeface(null, Typeface.BOLD);

        // Appointments completed externally but not documented locally offer undo and show at half
        // opacity. Every other row is reset to full opacity, which replaces the alpha set in the
        // colour branches above.
        if(!appointment.isDocumentCreated()&&appointment.isDocumentExternallyCreated()){
            ((Button)swipeLayout.findViewById(R.id.btn_mark_appointment_as_externally_done)).setText(R.string.undo_completed);
            swipeLayout.findViewById(R.id.appointment_list_card_view).setAlpha((float) .5);
        }else{
            ((Button)swipeLayout.findViewById(R.id.btn_mark_appointment_as_externally_done)).setText(R.string.mark_completed);
            swipeLayout.findViewById(R.id.appointment_list_card_view).setAlpha((float) 1);
        }

        // The click listener is replaced on each bind so that it captures this row's appointment,
        // and closing the swipe first hides the button before the callback runs. A listener must
        // have been set through setScheduleListOnTouchListener before any press.
        swipeLayout.findViewById(R.id.btn_mark_appointment_as_externally_done).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeLayout.close();
                        logger.debug("Calling the service markAppointmentExternallyDone:"+appointment);
                        mScheduleListOnTouchListener.markAppointmentExternallyDone(appointment);
                    }
                }
        );

        // Runs after the colour branches, so it overrides them: when the checked-in flag is on, a
        // visit with no encounter id is greyed and dimmed. getVisit is called only when the flag
        // is on, and it must not return null then.
        if(showApptCheckedIn && ((null == appointment.getVisit().getEncounterId()))){
            holder.itemView.findViewById(R.id.appointment_list_card_view).setBackgroundColor(Color.parseColor("#d3d3d3"));
            holder.itemView.findViewById(R.id.appointment_list_card_view).setAlpha((float) .5);
            setItemTextColor(itemViewHolder,Color.DKGRAY);

        }

        // Visibility is set both ways because a recycled row may carry the other setting.
        if(!showPatientApptType) {
            itemViewHolder.mScheduleListViewHolder.patientTypeView.setVisibility(View.GONE);
        }else {
            itemViewHolder.mScheduleListViewHolder.patientTypeView.setVisibility(View.VISIBLE);

        }

        // keep at most one row swiped open at a time
        ((SwipeLayout) holder.itemView).removeAllSwipeListener();
        ((SwipeLayout) holder.itemView).addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                // Listeners from earlier binds were removed just before this one was added, so
                // each row has only this listener. It runs both at the start of an open and in
                // onOpen, so a previously open row closes as soon as this one begins to move.
                if (openLayout != null && openLayout != swipeLayout){
                    openLayout.close();
                }
                openLayout = swipeLayout;
            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                if (openLayout != null && openLayout != swipeLayout){
                    openLayout.close();
                }
                openLayout = swipeLayout;
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                // Clears the field only when the row that closed is the one recorded. This way a
                // stale row closing after another row has opened does not wipe the record.
                if (openLayout != null && openLayout == swipeLayout){
                    openLayout = null;
                }
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

            }
        });


        ((SwipeLayout) holder.itemView).getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the row surface, not on the button revealed by the swipe, open the
                // appointment through the listener.
                mScheduleListOnTouchListener.appointmentEventClicked(appointment);
            }
        });

        itemViewHolder.view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                logger.info("dragged to mark complete/undo:"+event.getAction());
                // Returning false refuses the drag, so this listener only logs the event it is
                // first handed.
                return false;
            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType always returns TYPE_ITEM, so the null holder is not reached for this
        // adapter's own rows.
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_list_item, parent, false);
            viewHolder = new ItemViewHolder(itemView);
        }
        return viewHolder;
    }

    public void setAppointments(List<Appointment> appointments) {
        // Keeps the given list object itself and refreshes every row; a null list shows no rows.
        this.appointments = appointments;
        notifyDataSetChanged();
    }

    public void setScheduleListOnTouchListener(ScheduleListOnTouchListener scheduleListOnTouchListener) {
        this.mScheduleListOnTouchListener = scheduleListOnTouchListener;
    }

    /**
     * Wraps the row's ScheduleListViewHolder, which onBindViewHolder uses for the text fields;
     * view is the same object as itemView.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ScheduleListViewHolder mScheduleListViewHolder;
        public View view;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            mScheduleListViewHolder = new ScheduleListViewHolder(itemView);
        }
    }
}
