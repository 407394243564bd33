/*
 * Declares the normals-data lifecycle: a load at login and a clear at logout. It adds loads scoped
 * to selected client facilities, to worktypes within one facility, or to the user.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Worktype;

import java.util.List;

public interface InternalNormalsManager {
    void loadNormalsDataOnLogin();
    void clearNormalsDataOnLogout();
    void loadNormalsForClientFacilities(List<ClientFacility> userSelectedClientFacilities);
    /**
     * Takes worktypes for a single facility, unlike the facility-list load above.
     */
    void loadNormalsForWorktypes(ClientFacility clientFacility, List<Worktype> userSelectedWorktypes);
    void loadNormalsForUser();
}
