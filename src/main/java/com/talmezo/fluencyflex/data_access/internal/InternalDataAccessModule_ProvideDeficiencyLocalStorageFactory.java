/*
 * Dagger factory that supplies DeficiencyLocalStorage from the module on each get(). Each call
 * also looks up the current user through the global data-access component before building a new
 * DeficiencyLocalStorageImpl.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.DeficiencyLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideDeficiencyLocalStorageFactory
        implements Factory<DeficiencyLocalStorage> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideDeficiencyLocalStorageFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public DeficiencyLocalStorage get() {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                module.provideDeficiencyLocalStorage(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DeficiencyLocalStorage> create(InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideDeficiencyLocalStorageFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideDeficiencyLocalStorage()}.
     */
    public static DeficiencyLocalStorage proxyProvideDeficiencyLocalStorage(
            InternalDataAccessModule instance) {
        // Calls the module directly and returns its result without the null check that get()
        // applies.
        return instance.provideDeficiencyLocalStorage();
    }
}
