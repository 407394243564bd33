/*
 * Factory that adapts HandoffDataModule.provideLocalHandoffStorageLocationProvider to Dagger's
 * Provider interface. DaggerHandoffDataComponent creates it through create() and wraps it in
 * DoubleCheck. get() calls the module each time and rejects a null result.
 */
package com.talmezo.fluencyflex.handoff_report_data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Handles storage handling for handoff data
 */
public final class HandoffDataModule_ProvideLocalHandoffStorageLocationProviderFactory
        implements Factory<LocalHandoffStorageLocationProvider> {
    private final HandoffDataModule module;

    public HandoffDataModule_ProvideLocalHandoffStorageLocationProviderFactory(
            HandoffDataModule module) {
        this.module = module;
    }

    public static Factory<LocalHandoffStorageLocationProvider> create(HandoffDataModule module) {
        return new HandoffDataModule_ProvideLocalHandoffStorageLocationProviderFactory(module);
    }

    /**
     * Proxies for provideLocalHandoffStorageLocationProvider for proxy module functionality
     *
     * @param module the module to proxy for
     * @return the handoff data
     */
    public static LocalHandoffStorageLocationProvider proxyProvideLocalHandoffStorageLocationProvider(
            HandoffDataModule module) {
        // Calls the module directly, with none of the null check that get() applies.
        return module.provideLocalHandoffStorageLocationProvider();
    }

    @Override
    public LocalHandoffStorageLocationProvider get() {
        // A null from the module fails here with this message instead of being handed to callers.
        return Preconditions.checkNotNull(
                module.provideLocalHandoffStorageLocationProvider(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
