/*
 * Copies lists and maps by asking each element or value for its own copy through
 * copyUsingConstructor. Every helper routes single items through copyUsingCopyConstructor, so null
 * elements stay null, and a null container yields null rather than an empty one. Map keys are
 * reused, not copied. Non-null inputs give a new ArrayList or HashMap whatever the input's own
 * type.
 */
package com.talmezo.fluencyflex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CopyConstructor can copy list, map and elements which must implement
 * {@link CopyConstructable}
 */

public class CopyConstructor {

    public static <T extends CopyConstructable> List<T> copyListUsingCopyConstructor(List<T> originalList)
    {
        List<T> newList = null;

        if(originalList!=null)
        {
            newList = new ArrayList<>();
            for(T item: originalList)
            {
                // Order is kept, so copy i matches element i, and a null element is added as null.
                newList.add(copyUsingCopyConstructor(item));
            }
        }

        return newList;
    }

    public static <K, V extends CopyConstructable> Map<K, List<V>> copyMapUsingCopyConstructorForListValues(Map<K, List<V>> originalMap)
    {

        Map<K, List<V>> newMap = null;

        if(originalMap!=null)
        {
            newMap = new HashMap<>();

            Set<Map.Entry<K, List<V>>> entrySet = originalMap.entrySet();
            for(Map.Entry<K, List<V>> mapEntry: entrySet)
            {
                // Each nested list is copied element by element, and a null list value maps to
                // null.
                newMap.put(mapEntry.getKey(),
                        copyListUsingCopyConstructor(mapEntry.getValue()));
            }
        }
        return  newMap;
    }

    public static <K, V extends CopyConstructable> Map<K, V> copyMapUsingCopyConstructorForValues(Map<K, V> originalMap)
    {

        Map<K, V> newMap = null;

        if(originalMap!=null)
        {
            newMap = new HashMap<>();

            Set<Map.Entry<K, V>> entrySet = originalMap.entrySet();
            for(Map.Entry<K, V> mapEntry: entrySet)
            {
                newMap.put(mapEntry.getKey(),
                        copyUsingCopyConstructor(mapEntry.getValue()));
            }
        }
        return  newMap;
    }


    public static <T extends CopyConstructable> T copyUsingCopyConstructor(T original)
    {
        T copy = null;
        if(original!=null)
        {
            // The raw CopyConstructable bound makes copyUsingConstructor return Object here, hence
            // the cast back to T.
            copy = (T) original.copyUsingConstructor();
        }
        return copy;
    }
}
