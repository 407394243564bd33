/*
 * Dagger factory that supplies the worker-service view of diagnostics. Each get() calls the
 * module, which returns a new DiagnosticsManagerImpl, the same class bound to
 * InternalDiagnosticsManager but a separate object. The result is checked for null. create()
 * builds the factory, and the static proxy calls the module directly.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsManagerForWorkerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideDiagnosticsManagerForWorkerServiceFactory
        implements Factory<DiagnosticsManagerForWorkerService> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideDiagnosticsManagerForWorkerServiceFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public DiagnosticsManagerForWorkerService get() {
        // A null from the module method throws NullPointerException here with this message.
        return Preconditions.checkNotNull(
                module.provideDiagnosticsManagerForWorkerService(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DiagnosticsManagerForWorkerService> create(
            InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideDiagnosticsManagerForWorkerServiceFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideDiagnosticsManagerForWorkerService()}.
     */
    public static DiagnosticsManagerForWorkerService proxyProvideDiagnosticsManagerForWorkerService(
            InternalDataAccessModule instance) {
        // The proxy does not check for null, unlike get().
        return instance.provideDiagnosticsManagerForWorkerService();
    }
}
