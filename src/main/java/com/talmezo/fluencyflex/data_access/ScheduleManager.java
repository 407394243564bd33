/*
 * Declares two ways to get appointments in a date range: from what has already been cached, or
 * fresh from the server for one physician.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.Appointment;
import com.talmezo.fluencyflex.beans.Physician;

import java.util.Calendar;
import java.util.List;

public interface ScheduleManager {

    /**
     * The implementation walks the range day by day over its cache and advances dateRangeStart in
     * place.
     */
    public List<Appointment> getScheduleList(Calendar dateRangeStart, Calendar dateRangeEnd);
    /**
     * The implementation returns an empty list for a null physician, and caches the result only
     * when the physician is the logged-in user.
     */
    public List<Appointment> getRefreshedScheduleList(Calendar dateRangeStart, Calendar dateRangeEnd, Physician physician);
}
