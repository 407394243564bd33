/*
 * Keeps a process-wide cache of worktype lists keyed by client facility id, filled from the server
 * or from local storage. getWorktypes returns the cached list unless a refresh is asked for or
 * nothing is cached. A refresh fetches the list and enriches each entry on an io thread while the
 * caller blocks, then caches it, saves it and hands it to the document manager.
 * loadWorktypesOnLogin restores the cache from storage, and getWorktype looks up single entries in
 * it; map access is synchronized on the map itself.
 */
package com.talmezo.fluencyflex.data_access;

import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.InternalWorktypesManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypesService;
import com.talmezo.fluencyflex.data_access.local_storage.UserLocalStorage;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorktypesManagerImpl implements WorktypesManager, InternalWorktypesManager {

    static final Logger logger = LoggerFactory.getLogger(WorktypesManagerImpl.class
            .getSimpleName());

    /**
     * Shared by all instances and holds unmodifiable lists, so a list fetched under the lock is
     * used after the lock is released.
     */
    private final static Map<Long, List<Worktype>> worktypesMap = new HashMap<>();

    /**
     * Generic type token that lets storage rebuild the map with Long keys and Worktype list
     * values.
     */
    private final static Type worktypeMapType = new TypeToken<HashMap<Long, List<Worktype>>>() {
    }.getType();

    public Worktype getWorktype(Long clientFacilityId, Long worktypeId) {
        List<Worktype> wtlist = null;
        synchronized (worktypesMap){
            wtlist = worktypesMap.get(clientFacilityId);
        }
        if (wtlist != null) {
            // The probe has only worktypeId set, and indexOf matches through Worktype.equals, so a
            // hit depends on how that method compares. An unknown facility or worktype returns
            // null.
            int pos = wtlist.indexOf(new Worktype(worktypeId, null, null, null, null, null, false, null, null, -1L, null, null, false, false));
            if (pos != -1) {
                return wtlist.get(pos);
            }
        }
        return null;
    }

    @Override
    public List<Worktype> getWorktypes(ClientFacility facility, Boolean fromServer) {
        List<Worktype> result = null;
        // A null fromServer throws NullPointerException on unboxing; false still reaches the
        // server when the facility has no cached list.
        if(!fromServer){
            synchronized (worktypesMap){
                result = worktypesMap.get(facility.getClientFacilityId());
            }
        }
        if (result == null) {
            GetWorktypesService getWorktypesService = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getGetWorktypesService();
            List<Worktype> worktypeList = getWorktypesService.invokeGetWorktypes(facility.getClientFacilityId());
            if (worktypeList != null) {
                logger.debug("Will start now " + worktypeList);
                final List<Worktype> worktypes = new ArrayList<>();
                // Single-slot array, so the anonymous error callback can set a flag that the
                // method reads afterwards.
                final boolean[] failed = new boolean[1];
                // Each worktype is passed through WorktypeEnricher, and the first callback
                // collects the results. The error callback logs and marks the list incomplete,
                // so a list shorter than worktypeList is returned but not cached or saved.
                Observable.from(worktypeList)
                        .flatMap(new WorktypeEnricher(this, facility))
                        .subscribeOn(Schedulers.io())
                        .toBlocking()
                        .subscribe(new Action1<Worktype>() {
                    @Override
                    public void call(Worktype worktype) {
                        logger.debug("OnNext called " + worktype);
                        worktypes.add(worktype);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.error("Error while getting additional data for worktypes",
                                throwable);
                        failed[0] = true;
                    }
                });

                logger.debug("Finished work: " + worktypes);
                result = Collections.unmodifiableList(worktypes);
                // The partial list also skips updateWorktypesAfterRefresh, so the document manager
                // only receives complete refreshes.
                if (failed[0]) {
                    return result;
                }

                //Save worktypes to local storage
                UserLocalStorage userLocalStorage = InternalDependencyInjectionDelegate
                        .getInternalDataAccessComponent().userLocalStorage();
                // Put and save share one lock, so the saved snapshot matches the map and another
                // refresh cannot interleave between them.
                synchronized (worktypesMap){
                    worktypesMap.put(facility.getClientFacilityId(), result);
                    userLocalStorage.saveWorktypes(worktypesMap, worktypeMapType);
                }
                // Runs after the lock is released, with the new list already in the cache.
                InternalDependencyInjectionDelegate
                        .getInternalDataAccessComponent()
                        .internalDocumentManager()
                        .updateWorktypesAfterRefresh(result);



            } else {
                // A null service result yields an empty list that is not cached, so the next call
                // asks the server again.
                result = Collections.unmodifiableList(new ArrayList<Worktype>());
            }
        }
        return result;
    }

    @Override
    public void loadNormals(ClientFacility facility, ArrayList<Worktype> tmp) {
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getInternalNormalsManager().loadNormalsForWorktypes(facility, tmp);
    }

    /**
     * Replaces the whole cache with what storage holds; if storage returns null, the current cache
     * stays as it is.
     */
    @Override public void loadWorktypesOnLogin() {
        UserLocalStorage userLocalStorage = InternalDependencyInjectionDelegate
                .getInternalDataAccessComponent().userLocalStorage();
        Map<Long, List<Worktype>> savedWorktypes = userLocalStorage.getWorktypes(worktypeMapType);

        if (savedWorktypes != null) {
             //ensure they are immutable
            for (Long aLong : savedWorktypes.keySet()) {
                // Copies each stored list into an unmodifiable one, so cached lists cannot change;
                // a null list value throws NullPointerException.
                savedWorktypes.put(aLong, Collections.unmodifiableList(
                        new ArrayList<>(savedWorktypes.get(aLong))));
            }
            synchronized (worktypesMap){
                // Clear and putAll run under one lock, so readers never see a half-replaced map.
                worktypesMap.clear();
                worktypesMap.putAll(savedWorktypes);
            }
        }
    }
}
