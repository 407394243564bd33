/*
 * Holds two values of independent types. The fields are final and set once by the constructor,
 * which stores nulls as given.
 */
package com.talmezo.utils;

public class Pair<F, S> {
    private final F firstValue;
    private final S secondValue;

    public Pair(F firstValue, S secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public F getFirstValue() {
        return firstValue;
    }

    public S getSecondValue() {
        return secondValue;
    }
}
