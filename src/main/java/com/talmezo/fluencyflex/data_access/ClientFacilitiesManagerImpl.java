/*
 * Keeps one process-wide cache of client facilities in a static AtomicReference, shared by every
 * instance and holding read-only lists. A forced refresh fills the cache from the server through
 * the client facilities service and also saves it to user local storage; at login the cache is
 * filled from that storage instead. The lookup and filter methods read only the cache and never
 * fetch. One Gson type token for the list type is used for both saving and loading.
 */
package com.talmezo.fluencyflex.data_access;

import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.data_access.internal.InternalClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClientFacilitiesManagerImpl implements ClientFacilitiesManager, InternalClientFacilitiesManager {

    /**
     * Starts as an empty list, not null, and every write stores a non-null list, so readers see an
     * empty result before any load.
     */
    private static AtomicReference<List<ClientFacility>> clientFacilitiesRef = new AtomicReference<>(new ArrayList<ClientFacility>());
    private static final Type clientFacilitiesType = new TypeToken<List<ClientFacility>>() {}.getType();


    @Override
    public List<ClientFacility> getClientFacilities(final Boolean forceUpdate) {
        List<ClientFacility> clientFacilitiesForReturn = null;

        // With forceUpdate false the cached list is returned as it is, even when empty, because it
        // is never null; a fetch happens only when forceUpdate is true. If that fetch yields null,
        // the cache is left alone and null is returned.
        if (!forceUpdate) {
            clientFacilitiesForReturn = clientFacilitiesRef.get();
        }

        // Refresh when forceUpdate or state not already set
        if (clientFacilitiesForReturn == null) {
            List<ClientFacility> clientFacilitiesUnmodifiable;
            List<ClientFacility> clientFacilities = InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                    .getGetClientFacilitiesService().invokeGetClientFacilities();

            if (clientFacilities != null) {
                boolean swapSuccess = false;
                clientFacilitiesUnmodifiable = Collections.unmodifiableList(clientFacilities);
                // Retries until compareAndSet wins against concurrent writers. The local storage
                // save happens once, after the winning swap, so storage matches what this call
                // stored.
                while (!swapSuccess) {
                    List<ClientFacility> currentClientFacilitiesValue = clientFacilitiesRef.get();
                    swapSuccess = clientFacilitiesRef.compareAndSet(currentClientFacilitiesValue, clientFacilitiesUnmodifiable);
                    if(swapSuccess){
                        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().userLocalStorage().saveClientFacilities(clientFacilitiesUnmodifiable, clientFacilitiesType);
                    }
                }

                // Re-reads the reference, so if another thread swapped in a newer list meanwhile,
                // that list is returned instead of the fetched one.
                clientFacilitiesForReturn = clientFacilitiesRef.get();
            }
        }

        return clientFacilitiesForReturn;
    }

    /**
     * Returns a new mutable list of facilities whose ADT company id equals the argument; it is
     * empty when none match or when the argument is null.
     */
    @Override
    public List<ClientFacility> getClientFacilityWithADTId(final Long adtCompanyId) {
        List<ClientFacility> clientFacilities = clientFacilitiesRef.get();
        List<ClientFacility> retList = new ArrayList<>();

        if(clientFacilities != null) {
            int i = 0;
            while (i < clientFacilities.size()) {

                if (clientFacilities.get(i).getAdtCompanyId().equals(adtCompanyId)) {
                    retList.add(clientFacilities.get(i));
                }

                i++;
            }
        }

        return retList;
    }

    /**
     * indexOf returns the first equal element, so with a duplicate id the earlier entry wins; an
     * absent id gives null.
     */
    @Override
    public ClientFacility getClientFacilityWithId(Long clientFacilityId) {
        List<ClientFacility> clientFacilities = clientFacilitiesRef.get();

        if(clientFacilities != null) {
            // Wrap the id in a ClientFacility so indexOf can match by equality
            int facilityIndex = clientFacilities.indexOf(new ClientFacility(clientFacilityId));

            if (facilityIndex != -1) {
                return clientFacilities.get(facilityIndex);
            }
        }

        return null;
    }

    /**
     * Builds a new list of the facilities whose create-jobs flag is set, keeping the cache order.
     */
    @Override
    public List<ClientFacility> getCreateJobEnabledClientFacilities() {
        List<ClientFacility> clientFacilities = clientFacilitiesRef.get();
        List<ClientFacility> retList = new ArrayList<>();

        if(clientFacilities != null) {
            int i = 0;
            while ( i < clientFacilities.size() ) {

                if (clientFacilities.get(i).getCreateJobsEnabled()){
                    retList.add(clientFacilities.get(i));
                }

                i++;
            }
        }

        return retList;
    }

    /**
     * Reads the list saved by getClientFacilities with the same type token and installs it
     * read-only. When storage has nothing, the cache keeps its current value and nothing is
     * written back.
     */
    @Override
    public void loadClientFacilitiesOnLogin() {
        List<ClientFacility> userLocalClientFacilities = InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                .userLocalStorage().getClientFacilities(clientFacilitiesType);
        List<ClientFacility> clientFacilitiesUnmodifiable;

        if(userLocalClientFacilities != null) {
            boolean successfulSwap = false;
            clientFacilitiesUnmodifiable = Collections.unmodifiableList(userLocalClientFacilities);

            while (!successfulSwap) {
                List<ClientFacility> currentClientFacilitiesData = clientFacilitiesRef.get();
                successfulSwap = clientFacilitiesRef.compareAndSet(currentClientFacilitiesData, clientFacilitiesUnmodifiable);
            }
        }
    }

    /**
     * Loading normals is handed to the internal normals manager for the given facilities; the
     * cache is not consulted.
     */
    @Override
    public void loadNormals(ArrayList<ClientFacility> internalFacilities) {
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getInternalNormalsManager().loadNormalsForClientFacilities(internalFacilities);
    }

}
