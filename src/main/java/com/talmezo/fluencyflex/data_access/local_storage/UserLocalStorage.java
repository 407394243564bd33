/*
 * Contract for storing user-related data locally: client facilities, work type lists keyed by
 * Long, the last physician dictated for, and the User record. Methods that handle collections take
 * a reflect Type so implementations can convert generic collections.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.Worktype;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public interface UserLocalStorage {

    /**
     * These are storage entry names. As interface fields they are implicitly public static final.
     */
    String CLIENT_FACILITIES_FILE = "client_facilities.data";
    String WORKTYPES_FILE = "worktypes.data";
    String DICTATED_FOR_FILE = "dictated_for_physician.data";

    List<ClientFacility> getClientFacilities(Type listType);

    Physician getLastDictatedFor();

    User getUser(Type type, String userId, String keyValue);

    Map<Long, List<Worktype>> getWorktypes(Type mapType);

    void saveClientFacilities(List<ClientFacility> clientFacilityList, Type listType);

    void saveLastDictatedFor(Physician physician);

    void saveUser(User user, Type type, String keyValue);

    void saveWorktypes(Map<Long, List<Worktype>> clientMap, Type mapType);


}
