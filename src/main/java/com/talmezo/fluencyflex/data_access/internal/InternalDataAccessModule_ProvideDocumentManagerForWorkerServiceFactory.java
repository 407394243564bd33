/*
 * Dagger factory that supplies the worker-service view of documents. Each get() calls the module,
 * which returns a new DocumentManagerImpl, separate from the one bound to InternalDocumentManager,
 * and checks it for null. create() builds the factory, and the static proxy calls the module
 * directly.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentManagerForWorkerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideDocumentManagerForWorkerServiceFactory
        implements Factory<DocumentManagerForWorkerService> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideDocumentManagerForWorkerServiceFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public DocumentManagerForWorkerService get() {
        // A null from the module throws NullPointerException here with the message below.
        return Preconditions.checkNotNull(
                module.provideDocumentManagerForWorkerService(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DocumentManagerForWorkerService> create(InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideDocumentManagerForWorkerServiceFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideDocumentManagerForWorkerService()}.
     */
    public static DocumentManagerForWorkerService proxyProvideDocumentManagerForWorkerService(
            InternalDataAccessModule instance) {
        // Returns the module's result directly, without the null check that get() applies.
        return instance.provideDocumentManagerForWorkerService();
    }
}
