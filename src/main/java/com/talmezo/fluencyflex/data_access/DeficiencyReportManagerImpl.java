/*
 * Serves deficiency reports from the server and keeps the worktype summary in a static in-memory
 * map that is mirrored to local storage. Entries are keyed by "startDate_worktypeId". A server
 * summary fetch clears and refills the map and saves a snapshot. A local summary read filters the
 * map by start date. Login merges the stored snapshot back into the map, and logout clears only
 * memory. Every read and write of the map goes through one static ReadWriteLock. Job and visit
 * lists are always fetched remotely and never cached.
 */
package com.talmezo.fluencyflex.data_access;

import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.DeficientJobs;
import com.talmezo.fluencyflex.beans.DeficientVisits;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.WorktypeDeficiency;
import com.talmezo.fluencyflex.data_access.internal.InternalDeficiencyManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DeficiencyReportManagerImpl implements DeficiencyReportManager, InternalDeficiencyManager {
    /**
     * Shared by every instance. Keys are the start date and worktype id joined by an underscore,
     * so start 100 and worktype 7 give "100_7", and a null start date gives "null_7".
     */
    private static final Map<String, WorktypeDeficiency> deficiencyMap = new HashMap<>();
    private static final ReadWriteLock deficiencyListLock = new ReentrantReadWriteLock();
    /**
     * Gson type token for the generic HashMap, passed to local storage so it can rebuild the map
     * with WorktypeDeficiency values.
     */
    private static final Type deficiencyMapType =  new TypeToken<HashMap<String, WorktypeDeficiency>>() {}.getType();

    /**
     * Each pass builds the key for one value and, under the read lock, looks that key up only if
     * the value is already in the map. The lookup result carries over to later passes. It then
     * takes the write lock, removes that key if a value was found, and puts the whole incoming
     * map. Because putAll uses the incoming map's own keys, callers must key it the same way. Each
     * pass with a non-empty map also saves a snapshot to storage.
     */
    private void addToDeficiencyMap(Long startDate, Map<String, WorktypeDeficiency> deficiencies) {
        WorktypeDeficiency worktypeDeficiency = null;
        for (WorktypeDeficiency deficiency : deficiencies.values()) {
            String mapKey = startDate + "_" + deficiency.getWorktype().getWorktypeId();

            deficiencyListLock.readLock().lock();
            try {
                if(deficiencyMap.containsValue(deficiency)) {
                    worktypeDeficiency = deficiencyMap.get(mapKey);
                }
            } finally {
                deficiencyListLock.readLock().unlock();
            }

            deficiencyListLock.writeLock().lock();
            try {
                if (worktypeDeficiency != null) {
                    deficiencyMap.remove(mapKey);
                }
                deficiencyMap.putAll(deficiencies);
            } finally {
                deficiencyListLock.writeLock().unlock();
            }

            if (deficiencies.size() > 0) {
              saveDeficiencyMapToCache();
            }
        }
    }

    /**
     * A value is kept when the map has any key made from the requested start date and that value's
     * worktype id, whatever key the value itself sits under. For example, with {"100_7": A,
     * "200_7": B} and start 100, both A and B are returned.
     */
    private List<WorktypeDeficiency> getDeficiencyList(Long startDate) {
        List<WorktypeDeficiency> deficientWorktypes = new ArrayList<>();

        deficiencyListLock.readLock().lock();
        try {
            for (WorktypeDeficiency worktypeDeficiency : deficiencyMap.values()) {
                String mapKey = startDate + "_" + worktypeDeficiency.getWorktype().getWorktypeId();
                if (deficiencyMap.containsKey(mapKey)) {
                    deficientWorktypes.add(worktypeDeficiency);
                }
            }
        } finally {
            deficiencyListLock.readLock().unlock();
        }

        return deficientWorktypes;
    }


    /**
     * The copy is taken under the read lock so the storage write runs without holding it, and
     * other threads can lock the map meanwhile.
     */
    private void saveDeficiencyMapToCache() {
        HashMap<String, WorktypeDeficiency> deficiencyMapCopy;
        deficiencyListLock.readLock().lock();
        try {
            deficiencyMapCopy = new HashMap<>(deficiencyMap);
        } finally {
            deficiencyListLock.readLock().unlock();
        }

        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().deficiencyLocalStorage().saveDeficiencyMap(deficiencyMapCopy, deficiencyMapType);
    }

    @Override
    public void loadDeficiencyListOnLogin() {
        // Only the presence of the setting is tested, not its value. A null current user or
        // settings map makes this line throw.
        UserSetting deficiencyEnabledSetting = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("EnableDeficiencyTracking");
        if (deficiencyEnabledSetting != null) {
            Map<String, WorktypeDeficiency> loadedMap = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().deficiencyLocalStorage().getDeficiencyMap(deficiencyMapType);

            deficiencyListLock.writeLock().lock();
            try {
                // With nothing stored, the in-memory map is left as it was. Otherwise stored
                // entries are merged over existing ones with the same key.
                if (loadedMap != null) {
                    deficiencyMap.putAll(loadedMap);
                }
            } finally {
                deficiencyListLock.writeLock().unlock();
            }
        }
    }

    @Override
    public List<WorktypeDeficiency> getDeficiencySummary(boolean fromServer, Long startDate) {
        List<WorktypeDeficiency> worktypeDeficiencies;
        if (fromServer) {
            // Entries are cached and the list wrapped only when the current user has HTTP auth.
            // Otherwise the server list is returned as is, uncached and modifiable.
            worktypeDeficiencies = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getDeficiencySummary().invokeGetSummary(startDate);

            User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
            if (currentUser != null && currentUser.getHttpAuth() != null) {
                Map<String, WorktypeDeficiency> newWorktypeDeficiencies = new HashMap<>();
                for (WorktypeDeficiency worktypeDeficiency : worktypeDeficiencies) {
                    newWorktypeDeficiencies.put(startDate + "_" + worktypeDeficiency.getWorktype().getWorktypeId(), worktypeDeficiency);
                }

                deficiencyListLock.writeLock().lock();
                try {
                    // Clears entries for every start date, not just this one, so after a server
                    // fetch the map holds only this start date's summary.
                    deficiencyMap.clear();
                } finally {
                    deficiencyListLock.writeLock().unlock();
                }
                addToDeficiencyMap(startDate, newWorktypeDeficiencies);

                worktypeDeficiencies = Collections.unmodifiableList(worktypeDeficiencies);
            }
        } else {
            // The result is a new list, so later map changes do not show through this view.
            worktypeDeficiencies = Collections.unmodifiableList(getDeficiencyList(startDate));
        }

        return worktypeDeficiencies;
    }

    @Override
    public List<DeficientJobs> getDeficientJobs(boolean fromServer, Long worktypeId, Long startDate) {
        // The fromServer flag is ignored; this always calls the remote job deficiency lookup.
        return InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .getJobDeficiencies()
                .invokeGetJobs(worktypeId, startDate);
    }

    @Override
    public List<DeficientVisits> getDeficientVisits(boolean fromServer, Long jobId, Long startDate) {
        // The fromServer flag is ignored, and the second argument goes straight to the remote
        // visit lookup.
        return InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .getWorktypeDeficiencies()
                .invokeGetDeficientVisits(jobId, startDate);
    }

    @Override
    public void clearDeficiencyListOnLogout() {
        // Clears only memory; the snapshot in local storage stays and is merged back by the next
        // loadDeficiencyListOnLogin.
        deficiencyListLock.writeLock().lock();
        try {
            deficiencyMap.clear();
        } finally {
            deficiencyListLock.writeLock().unlock();
        }
    }
}
