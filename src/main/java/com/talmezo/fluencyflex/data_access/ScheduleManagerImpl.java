/*
 * Caches appointments in a static in-memory map keyed by a day string, shared by all instances and
 * guarded by a static read-write lock. loadScheduleListOnLogin merges the stored map into memory.
 * getRefreshedScheduleList fetches from the server and, only for the logged-in user's own
 * schedule, replaces the fetched days in the cache and writes the whole cache to local storage.
 * getScheduleList reads cached days across a range, and clearScheduleListOnLogout empties the
 * memory map without touching storage.
 */
package com.talmezo.fluencyflex.data_access;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Appointment;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.Schedule;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.InternalScheduleManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetScheduleService;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ScheduleManagerImpl implements ScheduleManager, InternalScheduleManager {

    /**
     * Static because the map it guards is static; every instance must use the same lock.
     */
    private static final ReadWriteLock scheduleListLock = new ReentrantReadWriteLock();
    /**
     * Keys are dates formatted as "MMM dd,yyyy" with the default locale and time zone, and both
     * writers and readers must format the same way for lookups to match.
     */
    private static final Map<String, ArrayList<Appointment>> scheduleMap = new HashMap<>();
    /**
     * The declared value type is Collection while the map holds ArrayList; the same Type is used
     * for saving and loading.
     */
    private static final Type scheduleMapType = new TypeToken<HashMap<String, Collection<Appointment>>>() {
    }.getType();

    /**
     * Groups the appointments by day, skipping ones equal to an appointment already gathered in
     * this call. Each gathered day's cache list is then replaced, not merged, and the cache is
     * persisted.
     */
    private synchronized void addToScheduleMap(List<Schedule> scheduleList) {

        // Becomes true as soon as any appointment is gathered, so any input with at least one
        // appointment leads to a write.
        Boolean needToSave = false;
        Map<String, ArrayList<Appointment>> addToMap = new HashMap<>();
        for (Schedule schedule : scheduleList) {
            for (Appointment appointment : schedule.getAppointments()) {

                // A new formatter per appointment, and never a shared one, since SimpleDateFormat
                // keeps mutable state while formatting.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");

                String appointmentDate = sdf.format(appointment.getStartDateTime());
                if (addToMap.containsKey(appointmentDate)) {

                    ArrayList<Appointment> addingAppointments = addToMap.get(appointmentDate);

                    // Uses Appointment.equals. For a1 and a2 on day X with a1 listed twice, the
                    // gathered map is X -> [a1, a2].
                    if (!addingAppointments.contains(appointment)) {
                        addingAppointments.add(appointment);
                        needToSave = true;
                    }
                } else {
                    ArrayList<Appointment> addingAppointments = new ArrayList<>();
                    addingAppointments.add(appointment);
                    addToMap.put(appointmentDate, addingAppointments);
                    needToSave = true;
                }
            }
        }

        // Days absent from this fetch keep their old cached lists, while each fetched day loses
        // any cached appointment not in the new list.
        if (needToSave) {
            for (String key : addToMap.keySet()) {
                // The write lock is taken per key, so a reader can run between two days' updates.
                scheduleListLock.writeLock().lock();
                scheduleMap.put(key, addToMap.get(key));
                scheduleListLock.writeLock().unlock();
            }
        }

        if (needToSave) {
            // Persisting happens after the write lock is released, and saveScheduleMapToCache
            // takes its own read lock.
            saveScheduleMapToCache();
        }
    }

    /**
     * Takes a snapshot under the read lock and serializes it after unlocking, so storage writes do
     * not block other readers or writers.
     */
    private void saveScheduleMapToCache() {

        final HashMap<String, ArrayList<Appointment>> scheduleMapToSend;
        scheduleListLock.readLock().lock();
        try {
            // The copy is shallow: the day lists themselves are shared with the live map.
            scheduleMapToSend = new HashMap<>(scheduleMap);
        } finally {
            scheduleListLock.readLock().unlock();
        }

        //write schedule to cache
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().scheduleLocalStorage()
                .saveScheduleMap(scheduleMapToSend, scheduleMapType);
    }

    /**
     * Empties only the in-memory map. The stored copy stays and is merged back by
     * loadScheduleListOnLogin.
     */
    @Override
    public void clearScheduleListOnLogout() {
        scheduleListLock.writeLock().lock();
        try {
            scheduleMap.clear();
        } finally {
            scheduleListLock.writeLock().unlock();
        }
    }

    /**
     * Returns the server's appointments for the physician, flattened across schedules in server
     * order.
     */
    @Override
    public List<Appointment> getRefreshedScheduleList(Calendar dateRangeStart, Calendar dateRangeEnd, Physician physician) {
        //fetching schedule from backend server
        List<Appointment> scheduleList = new ArrayList<>();
        GetScheduleService getScheduleService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getScheduleService();

        //physician object must not be null, if null return empty list
        if (physician == null) {
            return scheduleList;
        }
        //fetching schedule from backend server
        List<Schedule> serverScheduleList = getScheduleService.invokeGetSchedule(dateRangeStart, dateRangeEnd, physician);
        // A null result from the service yields no appointments and no caching.
        if (serverScheduleList != null) {
            for (Schedule schedule : serverScheduleList) {
                scheduleList.addAll(schedule.getAppointments());
            }
        }

        //add to schedule hash map only with currently logged in user's schedule
        final User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        // Caching happens only when a user with HTTP auth is logged in and the physician's userId
        // equals that user's HTTP username. Other physicians' schedules are returned but never
        // cached.
        if (user != null && user.getHttpAuth() != null) {
            //add to schedule hash map only with currently logged in user's schedule
            if (physician.getUserId().equals(user.getHttpAuth().getHttpUsername())
                    && serverScheduleList != null) {
                addToScheduleMap(serverScheduleList);
            }
        } else {
            // With no user or auth the plain list is returned; only the path below wraps it
            // read-only.
            return scheduleList;
        }

        return Collections.unmodifiableList(scheduleList);
    }

    /**
     * dateRangeStart is advanced in place, one day per pass, and ends up past dateRangeEnd, so
     * pass a copy. The loop runs at least once, so a start after the end still returns the start's
     * day. For example, a start at 10:00 on day 1 and an end at 09:00 on day 3 yields days 1, 2
     * and 3.
     */
    @Override
    public List<Appointment> getScheduleList(Calendar dateRangeStart, Calendar dateRangeEnd) {

        // The read lock is held for the whole walk, so no writer can change the map between days.
        scheduleListLock.readLock().lock();
        List<Appointment> scheduleList = new ArrayList<>();
        // Same pattern as the keys written in addToScheduleMap, so each visited day maps to its
        // cached key.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
        Boolean doLoop = true;
        try {

            while (doLoop) {

                String appointmentDate = sdf.format(dateRangeStart.getTime());

                Log.d("tag+++++++++", appointmentDate);
                // Days with no cached entry add nothing.
                if (scheduleMap.get(appointmentDate) != null) {
                    scheduleList.addAll(scheduleMap.get(appointmentDate));
                }
                dateRangeStart.add(Calendar.DATE, 1);

                // Compares year first, then day of year, so time of day never matters. From the
                // last day of one year to the first day of the next, the loop visits both days and
                // stops on the second day of the new year.
                if (dateRangeStart.get(Calendar.YEAR) > dateRangeEnd.get(Calendar.YEAR)
                        || (dateRangeStart.get(Calendar.YEAR) == dateRangeEnd.get(Calendar.YEAR)
                        && dateRangeStart.get(Calendar.DAY_OF_YEAR) > dateRangeEnd.get(Calendar.DAY_OF_YEAR))) {
                    doLoop = false;
                }
            }

        } finally {
            scheduleListLock.readLock().unlock();
        }

        // A new mutable list, but the Appointment objects in it are the cached ones.
        return scheduleList;
    }

    /**
     * Call this immediately on login to prefetch schedule data so it appears immediately
     * in the app.
     */
    @Override
    public void loadScheduleListOnLogin() {

        // Storage is read outside the lock, so a slow read does not block cache readers.
        Map<String, ArrayList<Appointment>> newScheduleMap = InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .scheduleLocalStorage().getScheduleMap(scheduleMapType);

        scheduleListLock.writeLock().lock();
        try{
            // putAll overwrites any in-memory day that also exists in storage and keeps the rest.
            // A null stored map changes nothing.
            if(newScheduleMap != null)
                ScheduleManagerImpl.scheduleMap.putAll(newScheduleMap);
        } finally {
            scheduleListLock.writeLock().unlock();
        }
    }
}
