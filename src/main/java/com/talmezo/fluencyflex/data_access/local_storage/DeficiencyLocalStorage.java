package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.WorktypeDeficiency;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Allows caller to persist deficiency information to a local storage.
 *
 * @class DeficiencyLocalStorage
 */
public interface DeficiencyLocalStorage {

    String DEFICIENCY_MAP_FILE = "deficiency_map.data";

    Map<String, WorktypeDeficiency> getDeficiencyMap(Type type);

    void saveDeficiencyMap(Map<String, WorktypeDeficiency> map, Type type);

}
