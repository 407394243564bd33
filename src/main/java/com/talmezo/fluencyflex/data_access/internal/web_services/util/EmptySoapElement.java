package com.talmezo.fluencyflex.data_access.internal.web_services.util;

/**
 * The value of an element that is sent empty (e.g. {@code <description/>}); MarshalEmptyElement
 * writes it.
 */
public final class EmptySoapElement {

    private static final EmptySoapElement INSTANCE = new EmptySoapElement();

    private EmptySoapElement() {
    }

    public static EmptySoapElement get() {
        return INSTANCE;
    }
}
