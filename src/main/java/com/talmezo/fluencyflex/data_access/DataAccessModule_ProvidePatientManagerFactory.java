/*
 * Supplies PatientManager instances to the injection graph by calling the module's
 * providePatientManager on each get and rejecting a null result; create and the proxy method give
 * static entry points to the same module call.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvidePatientManagerFactory implements Factory<PatientManager> {
    /**
     * The module whose provider method runs on every get; nothing is cached here.
     */
    private final DataAccessModule module;

    public DataAccessModule_ProvidePatientManagerFactory(DataAccessModule module) {
        this.module = module;
    }

    @Override
    public PatientManager get() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.providePatientManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PatientManager> create(DataAccessModule module) {
        return new DataAccessModule_ProvidePatientManagerFactory(module);
    }

    /** Proxies {@link DataAccessModule#providePatientManager()}. */
    public static PatientManager proxyProvidePatientManager(DataAccessModule instance) {
        // Calls the module directly, without the null check that get applies.
        return instance.providePatientManager();
    }
}
