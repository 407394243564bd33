/*
 * Dagger factory that supplies CapdAlertsSearchManager by calling the module's provide method on
 * each get(). Each call returns a new CapdAlertsSearchManagerImpl and fails on a null result.
 * create() and the static proxy give the other two ways in.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideCapdAlertsSearchManagerFactory
        implements Factory<CapdAlertsSearchManager> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideCapdAlertsSearchManagerFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public CapdAlertsSearchManager get() {
        // A null from the module throws NullPointerException here with the message below.
        return Preconditions.checkNotNull(
                module.provideCapdAlertsSearchManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CapdAlertsSearchManager> create(InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideCapdAlertsSearchManagerFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideCapdAlertsSearchManager()}.
     */
    public static CapdAlertsSearchManager proxyProvideCapdAlertsSearchManager(
            InternalDataAccessModule instance) {
        // The proxy skips the null check that get() applies.
        return instance.provideCapdAlertsSearchManager();
    }
}
