/*
 * A single shared factory instance whose get() builds a new WebServiceRequestImpl on every call,
 * so instances obtained through it never share timeout settings.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import dagger.internal.Factory;

public final class WebServiceRequestImpl_Factory implements Factory<WebServiceRequestImpl> {
    private static final WebServiceRequestImpl_Factory INSTANCE = new WebServiceRequestImpl_Factory();

    public static Factory<WebServiceRequestImpl> create() {
        return INSTANCE;
    }

    @Override
    public WebServiceRequestImpl get() {
        return new WebServiceRequestImpl();
    }
}
