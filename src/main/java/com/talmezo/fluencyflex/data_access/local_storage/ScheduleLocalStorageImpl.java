/*
 * Stores the schedule map as JSON in the current user's SCHEDULE_MAP_FILE and reads it back with
 * the caller's type. Both a missing file and a file that fails to parse give null, and each save
 * overwrites the whole file.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.Appointment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleLocalStorageImpl implements ScheduleLocalStorage {

    private static final Logger logger = LoggerFactory.getLogger(ScheduleLocalStorageImpl.class.getSimpleName());


    @Override
    public Map<String, ArrayList<Appointment>> getScheduleMap(final Type scheduleMapType) {
        String deser = LocalStorageUtils.getDataForCurrentUser(SCHEDULE_MAP_FILE);
        logger.debug("deserialized getScheduleMap: " + deser);
        if (deser != null) {
            Map<String, ArrayList<Appointment>> map = null;
            // Any exception during parsing is logged and turned into null, so a caller cannot tell
            // a corrupt file from a missing one.
            try {
                map = LocalStorageUtils.getObjectFromJson(deser, scheduleMapType);
                logger.debug("Object:" + map);
            } catch (Exception e) {
                logger.error("Error reading schedule data from disk : " + e.getMessage());
                return null;
            }
            return map;
        } else {
            return null;
        }
    }

    @Override
    public void saveScheduleMap(final Map<String, ArrayList<Appointment>> scheduleMap, final Type scheduleMapType) {
        // The whole map replaces the file's previous content.
        String ser = LocalStorageUtils.getJsonForObject(scheduleMap, scheduleMapType);
        logger.debug("serialized saveScheduleMap: " + ser);
        LocalStorageUtils.saveDataForCurrentUser(ser, SCHEDULE_MAP_FILE);
    }
}
