/*
 * Supplies SecuredMessageManager instances to the injection graph by calling the module's
 * securedMessageManager on each get and rejecting a null result; create and the proxy method give
 * static entry points to the same module call.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_SecuredMessageManagerFactory implements Factory<SecuredMessageManager> {
    /**
     * The module whose provider method runs on every get; nothing is cached here.
     */
    private final DataAccessModule module;

    public DataAccessModule_SecuredMessageManagerFactory(DataAccessModule module) {
        this.module = module;
    }

    @Override
    public SecuredMessageManager get() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.securedMessageManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SecuredMessageManager> create(DataAccessModule module) {
        return new DataAccessModule_SecuredMessageManagerFactory(module);
    }

    /** Proxies {@link DataAccessModule#securedMessageManager()}. */
    public static SecuredMessageManager proxySecuredMessageManager(DataAccessModule instance) {
        // Calls the module directly, without the null check that get applies.
        return instance.securedMessageManager();
    }
}
