/*
 * Dagger factory that supplies DocumentFileUploader. Each get() has the module build a new
 * DocumentFileUploaderImpl and rejects a null result. create() and the static proxy are the other
 * two ways in.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileUploader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideDocumentFileUploaderFactory
        implements Factory<DocumentFileUploader> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideDocumentFileUploaderFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public DocumentFileUploader get() {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                module.provideDocumentFileUploader(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DocumentFileUploader> create(InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideDocumentFileUploaderFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideDocumentFileUploader()}.
     */
    public static DocumentFileUploader proxyProvideDocumentFileUploader(
            InternalDataAccessModule instance) {
        // Unlike get(), this proxy passes the module's result through without a null check.
        return instance.provideDocumentFileUploader();
    }
}
