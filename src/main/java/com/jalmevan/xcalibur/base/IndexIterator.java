package com.jalmevan.xcalibur.base;

/**
 * Cursor over the indexed elements of a native container.
 */
public interface IndexIterator {
    int getIndex();

    boolean next();

    int getSize();

    boolean hasElements();

    boolean isNull();
}
