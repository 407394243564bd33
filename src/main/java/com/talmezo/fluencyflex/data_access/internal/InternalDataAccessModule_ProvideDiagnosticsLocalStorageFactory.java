/*
 * Dagger factory that supplies DiagnosticsLocalStorage. Each get() calls the module, which builds
 * a new DiagnosticsLocalStorageImpl, and rejects a null result. create() wraps a module instance,
 * and the static proxy calls the method directly.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.DiagnosticsLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideDiagnosticsLocalStorageFactory
        implements Factory<DiagnosticsLocalStorage> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideDiagnosticsLocalStorageFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public DiagnosticsLocalStorage get() {
        // Preconditions.checkNotNull turns a null from the module into NullPointerException with
        // the message below.
        return Preconditions.checkNotNull(
                module.provideDiagnosticsLocalStorage(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DiagnosticsLocalStorage> create(InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideDiagnosticsLocalStorageFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideDiagnosticsLocalStorage()}.
     */
    public static DiagnosticsLocalStorage proxyProvideDiagnosticsLocalStorage(
            InternalDataAccessModule instance) {
        // Returns the module's result as is, without the null check done in get().
        return instance.provideDiagnosticsLocalStorage();
    }
}
