/*
 * Supplies WorktypesManager instances to the injection graph by calling the module's
 * provideWorktypeManager on each get and rejecting a null result; create and the proxy method give
 * static entry points to the same module call.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideWorktypeManagerFactory implements Factory<WorktypesManager>  {
    /**
     * The module whose provider method runs on every get; nothing is cached here.
     */
    private final DataAccessModule module;

    public DataAccessModule_ProvideWorktypeManagerFactory(DataAccessModule module) {
        this.module = module;
    }

    @Override
    public WorktypesManager get() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.provideWorktypeManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WorktypesManager> create(DataAccessModule module) {
        return new DataAccessModule_ProvideWorktypeManagerFactory(module);
    }

    /**
     * Proxies {@link DataAccessModule#provideWorktypeManager()}.
     */
    public static WorktypesManager proxyProvideWorktypeManager(DataAccessModule instance) {
        // Calls the module directly, without the null check that get applies.
        return instance.provideWorktypeManager();
    }
}
