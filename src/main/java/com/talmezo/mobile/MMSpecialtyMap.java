/*
 * Maps specialty display names to domain names, built once from SpecialtyMap when the class loads.
 * If two keys share a display name, the later one in the key order wins. listDomains returns each
 * domain once, in no set order, while listSpecialities returns the display names sorted.
 */
package com.talmezo.mobile;

import com.talmezo.cds.interactive.SpecialtyMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMSpecialtyMap {
    private static final Map<String, String> map;

    static {
        SpecialtyMap smap = SpecialtyMap.getMap(null);
        String[] keys = smap.getKeys();
        map = new HashMap<>(keys.length);
        for (String key : keys) {
            map.put(smap.getDisplay(key), smap.getDomain(key));
        }
    }

    /**
     * Returns null for a name that is not in the map.
     */
    public static String getDomainForSpecialty(String specialty) {
        return map.get(specialty);
    }

    public static String[] listDomains() {
        Set<String> domains = new HashSet<>();
        domains.addAll(map.values());
        return domains.toArray(new String[0]);
    }

    public static String[] listSpecialities() {
        String[] specs = map.keySet().toArray(new String[0]);
        Arrays.sort(specs);
        return specs;
    }
}
