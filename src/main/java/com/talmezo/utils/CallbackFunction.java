package com.talmezo.utils;

/**
 * A callback that receives one value.
 */
public interface CallbackFunction<T> {
    void call(T value);
}
