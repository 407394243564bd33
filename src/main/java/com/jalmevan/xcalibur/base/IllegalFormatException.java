package com.jalmevan.xcalibur.base;

/**
 * Thrown when a text resource does not have the expected format.
 */
public class IllegalFormatException extends Exception {

    public IllegalFormatException(String message) {
        super(message);
    }
}
