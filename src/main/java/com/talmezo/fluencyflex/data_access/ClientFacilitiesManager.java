/*
 * Declares access to the client facility list: loading it with an optional forced refresh, lookups
 * by facility id and by ADT company id, filtering to create-job-enabled facilities, and loading
 * normals.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.ClientFacility;

import java.util.ArrayList;
import java.util.List;

public interface ClientFacilitiesManager {
    List<ClientFacility> getClientFacilities(final Boolean forceUpdate);
    List<ClientFacility> getClientFacilityWithADTId(Long adtCompanyId);
    ClientFacility getClientFacilityWithId(final Long clientFacilityId);
    List<ClientFacility> getCreateJobEnabledClientFacilities();

    void loadNormals(ArrayList<ClientFacility> internalFacilities);
}
