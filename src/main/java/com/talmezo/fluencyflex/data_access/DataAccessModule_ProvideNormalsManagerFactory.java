/*
 * Supplies NormalsManager instances to the injection graph by calling the module's
 * provideNormalsManager on each get and rejecting a null result; create and the proxy method give
 * static entry points to the same module call.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideNormalsManagerFactory implements Factory<NormalsManager> {
    /**
     * The module whose provider method runs on every get; nothing is cached here.
     */
    private final DataAccessModule module;

    public DataAccessModule_ProvideNormalsManagerFactory(DataAccessModule module) {
        this.module = module;
    }

    @Override
    public NormalsManager get() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.provideNormalsManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NormalsManager> create(DataAccessModule module) {
        return new DataAccessModule_ProvideNormalsManagerFactory(module);
    }

    /** Proxies {@link DataAccessModule#provideNormalsManager()}. */
    public static NormalsManager proxyProvideNormalsManager(DataAccessModule instance) {
        // Calls the module directly, without the null check that get applies.
        return instance.provideNormalsManager();
    }
}
