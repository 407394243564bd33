/*
 * Lets an object return a copy of itself for CopyConstructor's helpers.
 */
package com.talmezo.fluencyflex.util;

public interface CopyConstructable<T> {
    T copyUsingConstructor();
}
