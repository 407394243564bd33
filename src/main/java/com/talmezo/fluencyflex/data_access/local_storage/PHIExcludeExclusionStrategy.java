/*
 * Gson exclusion strategy that skips each field annotated with NoSerialization and never skips
 * whole classes.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.talmezo.fluencyflex.beans.NoSerialization;

public class PHIExcludeExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(final FieldAttributes f) {
        return f.getAnnotation(NoSerialization.class) != null;
    }

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return false;
    }
}
