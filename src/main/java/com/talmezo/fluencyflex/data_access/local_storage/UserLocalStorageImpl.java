/*
 * Implements UserLocalStorage by converting objects to JSON with LocalStorageUtils and storing
 * them under fixed entry names for the current user. The User record is the exception: it goes to
 * an entry named after the username and is stored with a caller-supplied key value. Each getter
 * reads its entry and returns null when LocalStorageUtils returns null; otherwise it deserializes
 * with the given Type. The facility, user and work type getters return the result of a
 * CopyConstructor helper rather than the deserialized object itself, while the physician getter
 * returns the object directly.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.google.common.reflect.TypeToken;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.util.CopyConstructor;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLocalStorageImpl implements UserLocalStorage {

    private static final Logger logger = LoggerFactory.getLogger(UserLocalStorageImpl.class.getSimpleName());

    @Override
    public List<ClientFacility> getClientFacilities(Type listType) {
        String clientFacilitiesString = LocalStorageUtils.getDataForCurrentUser(CLIENT_FACILITIES_FILE);
        logger.debug("deserialized getClientFacilityList: " + clientFacilitiesString);
        if (clientFacilitiesString != null) {
            // listType must describe List<ClientFacility> for the JSON elements to be converted
            // into ClientFacility objects.
            List<ClientFacility> clientFacilities = LocalStorageUtils.getObjectFromJson(clientFacilitiesString, listType);
            logger.debug("Object:" + clientFacilities);
            return CopyConstructor.copyListUsingCopyConstructor(clientFacilities);
        }
        return null;
    }

    @Override
    public Physician getLastDictatedFor() {
        // An anonymous subclass of Guava's TypeToken produces the Type for Physician, so callers
        // do not pass one as they do for the other methods.
        Type physicianType = new TypeToken<Physician>() {}.getType();
        String physicianString = LocalStorageUtils.getDataForCurrentUser(DICTATED_FOR_FILE);
        logger.debug("deserialized physician: " + physicianString);
        if (physicianString != null) {
            Physician physician = LocalStorageUtils.getObjectFromJson(physicianString, physicianType);
            logger.debug("Object:" + physician);
            return physician;
        }
        return null;
    }

    @Override
    public User getUser(Type type, String userId, String keyValue) {
        // The entry name is the upper-cased userId plus ".data", so "jdoe" reads "JDOE.data". It
        // is read with keyValue rather than from the current user's storage, and a null userId
        // throws NullPointerException.
        String userString = LocalStorageUtils.getData(userId.toUpperCase() + ".data", keyValue);
        logger.debug("deserialized getUser: " + userString);
        if (userString != null) {
            User userObject = LocalStorageUtils.getObjectFromJson(userString, type);
            logger.debug("Object:" + userObject);
            return CopyConstructor.copyUsingCopyConstructor(userObject);
        }
        return null;
    }

    @Override
    public Map<Long, List<Worktype>> getWorktypes(Type mapType) {

        String worktypeMapString = LocalStorageUtils.getDataForCurrentUser(WORKTYPES_FILE);
        logger.debug("deserialized getWorktypes: " + worktypeMapString);
        if (worktypeMapString != null) {
            Map<Long, List<Worktype>> worktypeMap = LocalStorageUtils.getObjectFromJson(worktypeMapString, mapType);
            logger.debug("Object:" + worktypeMap);
            return CopyConstructor.copyMapUsingCopyConstructorForListValues(worktypeMap);
        }
        return null;
    }

    @Override
    public void saveClientFacilities(List<ClientFacility> clientFacilityList, Type type) {
        String clientString = LocalStorageUtils.getJsonForObject(clientFacilityList, type);
        logger.debug("serialized saveClientFacilityList: " + clientString);
        LocalStorageUtils.saveDataForCurrentUser(clientString, CLIENT_FACILITIES_FILE);
    }

    @Override
    public void saveLastDictatedFor(Physician physician) {
        Type physicianType = new TypeToken<Physician>() {}.getType();
        String physicianString = LocalStorageUtils.getJsonForObject(physician, physicianType);
        logger.debug("serialized physician: " + physicianString);
        LocalStorageUtils.saveDataForCurrentUser(physicianString, DICTATED_FOR_FILE);
    }

    @Override
    public void saveUser(User user, Type type, String keyValue) {
        String userJson = LocalStorageUtils.getJsonForObject(user, type);
        logger.debug("serialized saveUser: " + userJson);
        // The entry name comes from the upper-cased username. getUser therefore finds this record
        // only when it is given the same username, in any letter case, and the same keyValue.
        LocalStorageUtils.saveData(userJson, user.getUsername().toUpperCase() + ".data", keyValue);

    }

    @Override
    public void saveWorktypes(Map<Long, List<Worktype>> clientMap, Type mapType) {
        String worktypeMapString = LocalStorageUtils.getJsonForObject(clientMap, mapType);
        logger.debug("serialized saveWorktypes: " + worktypeMapString);
        LocalStorageUtils.saveDataForCurrentUser(worktypeMapString, WORKTYPES_FILE);
    }
}
