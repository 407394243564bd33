/*
 * Supplies PreferenceManager instances to the injection graph by resolving an application Context
 * from its provider and passing it to the module's providePreferenceManager on each get. A null
 * result is rejected, and create and the proxy method give static entry points to the same call.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataAccessModule_ProvidePreferenceManagerFactory implements Factory<PreferenceManager> {
    private final DataAccessModule module;

    /**
     * Queried anew on every get, so each call hands the module whatever Context this provider
     * yields at that moment.
     */
    private final Provider<Context> appContextProvider;

    public DataAccessModule_ProvidePreferenceManagerFactory(
            DataAccessModule module, Provider<Context> appContextProvider) {
        this.module = module;
        this.appContextProvider = appContextProvider;
    }

    @Override
    public PreferenceManager get() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.providePreferenceManager(appContextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PreferenceManager> create(
            DataAccessModule module, Provider<Context> appContextProvider) {
        return new DataAccessModule_ProvidePreferenceManagerFactory(module, appContextProvider);
    }

    /**
     * Proxies {@link DataAccessModule#providePreferenceManager(Context)}.
     */
    public static PreferenceManager proxyProvidePreferenceManager(
            DataAccessModule instance, Context appContext) {
        // Calls the module with a caller-supplied Context and skips the provider and the null
        // check.
        return instance.providePreferenceManager(appContext);
    }
}
