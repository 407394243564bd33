/*
 * Supplies ProviderSearchManager instances to the injection graph by calling the module's
 * provideProviderSearchManager on each get and rejecting a null result; create and the proxy
 * method give static entry points to the same module call.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideProviderSearchManagerFactory implements Factory<ProviderSearchManager> {
    /**
     * The module whose provider method runs on every get; nothing is cached here.
     */
    private final DataAccessModule module;

    public DataAccessModule_ProvideProviderSearchManagerFactory(DataAccessModule module) {
        this.module = module;
    }

    @Override
    public ProviderSearchManager get() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.provideProviderSearchManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ProviderSearchManager> create(DataAccessModule module) {
        return new DataAccessModule_ProvideProviderSearchManagerFactory(module);
    }

    /**
     * Proxies {@link DataAccessModule#provideProviderSearchManager()}.
     */
    public static ProviderSearchManager proxyProvideProviderSearchManager(DataAccessModule instance) {
        // Calls the module directly, without the null check that get applies.
        return instance.provideProviderSearchManager();
    }
}
