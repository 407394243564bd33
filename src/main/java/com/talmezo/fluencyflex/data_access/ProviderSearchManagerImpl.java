/*
 * Passes the search parameters straight to the internal provider search service and returns its
 * result wrapped as a read-only list.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProviderSearchManagerImpl implements ProviderSearchManager {

    @Override
    public List<Physician> getProviderUsingSearchConfig(Map<String, String> searchParams) {

        // The empty list is replaced by the service result on the next line and never used itself.
        List<Physician> physicianList = new ArrayList<>();

        physicianList = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().providerSearchService()
                .invokeSearchProvider(searchParams);

        // Wrapping blocks callers from changing the list, but the service's list is shared, not
        // copied. A null from the service would make unmodifiableList throw NullPointerException.
        return Collections.unmodifiableList(physicianList);
    }
}
