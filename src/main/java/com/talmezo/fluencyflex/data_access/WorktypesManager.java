/*
 * Contract for getting a facility's worktypes from cache or the server, finding one worktype by
 * facility and worktype id, and loading normals for a list.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Worktype;

import java.util.ArrayList;
import java.util.List;

public interface WorktypesManager {

    List<Worktype> getWorktypes(ClientFacility facility, Boolean fromServer);

    Worktype getWorktype(Long clientFacilityId, Long worktypeId);

    public void loadNormals(ClientFacility facility, ArrayList<Worktype> tmp);

}
