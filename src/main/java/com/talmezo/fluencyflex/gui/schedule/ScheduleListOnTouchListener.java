package com.talmezo.fluencyflex.gui.schedule;

import com.talmezo.fluencyflex.beans.Appointment;

/**
 * Receives touch events from the items of the schedule list.
 */
public interface ScheduleListOnTouchListener {
    /**
     * Called when a row's surface is tapped.
     */
    void appointmentEventClicked(Appointment appt);
    /**
     * Called from the swipe button for both mark completed and undo.
     */
    void markAppointmentExternallyDone(Appointment appt);
}
