/*
 * Supplies ScheduleManager instances to the injection graph by calling the module's
 * provideScheduleManager on each get and rejecting a null result; create and the proxy method give
 * static entry points to the same module call.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideScheduleManagerFactory implements Factory<ScheduleManager> {
    /**
     * The module whose provider method runs on every get; nothing is cached here.
     */
    private final DataAccessModule module;

    public DataAccessModule_ProvideScheduleManagerFactory(DataAccessModule module) {
        this.module = module;
    }

    @Override
    public ScheduleManager get() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.provideScheduleManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ScheduleManager> create(DataAccessModule module) {
        return new DataAccessModule_ProvideScheduleManagerFactory(module);
    }

    /**
     * Proxies {@link DataAccessModule#provideScheduleManager()}.
     */
    public static ScheduleManager proxyProvideScheduleManager(DataAccessModule instance) {
        // Calls the module directly, without the null check that get applies.
        return instance.provideScheduleManager();
    }
}
