/*
 * Keeps the map of worktype deficiencies as JSON text in the current user's DEFICIENCY_MAP_FILE
 * through LocalStorageUtils and reads it back with the Type the caller passes in.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.WorktypeDeficiency;

import java.lang.reflect.Type;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeficiencyLocalStorageImpl implements DeficiencyLocalStorage {
    private static final Logger logger = LoggerFactory.getLogger(DeficiencyLocalStorageImpl.class.getSimpleName());


    @SuppressWarnings("unchecked")
    @Override
    public Map<String, WorktypeDeficiency> getDeficiencyMap(Type type) {
        //noinspection unchecked
        String data = LocalStorageUtils.getDataForCurrentUser(DEFICIENCY_MAP_FILE);
        logger.debug("deserialized getDeficiencyMap: " + data);
        // When the current user has no stored data the result is null, not an empty map, so
        // callers must handle null. The type passed here should be the same one used when saving,
        // so that the JSON turns back into WorktypeDeficiency values.
        if (data != null) {
            Map<String, WorktypeDeficiency> object = LocalStorageUtils.getObjectFromJson(data, type);
            logger.debug("Object:" + object);
            return object;

        }
        return null;
    }

    @Override
    public void saveDeficiencyMap(Map<String, WorktypeDeficiency> map, Type type) {
        String data = LocalStorageUtils.getJsonForObject(map, type);
        logger.debug("serialized saveDeficiencyMap: " + data);
        LocalStorageUtils.saveDataForCurrentUser(data, DEFICIENCY_MAP_FILE);
    }
}
