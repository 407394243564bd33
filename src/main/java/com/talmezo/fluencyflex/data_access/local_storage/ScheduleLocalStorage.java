/*
 * Contract for storing, for the current user, a map from string keys to lists of appointments,
 * parsed with a Gson type that the caller supplies.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.Appointment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public interface ScheduleLocalStorage {
    String SCHEDULE_MAP_FILE = "schedule_map.data";

    Map<String, ArrayList<Appointment>> getScheduleMap(final Type type);

    void saveScheduleMap(final Map<String, ArrayList<Appointment>> scheduleMap, final Type type);
}
