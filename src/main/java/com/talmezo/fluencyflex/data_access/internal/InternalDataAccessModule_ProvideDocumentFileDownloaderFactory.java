/*
 * Dagger factory that supplies DocumentFileDownloader. Each get() has the module build a new
 * DocumentFileDownloaderImpl and rejects a null result. The static create() and proxy methods give
 * construction and direct access.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileDownloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideDocumentFileDownloaderFactory
        implements Factory<DocumentFileDownloader> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideDocumentFileDownloaderFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public DocumentFileDownloader get() {
        // Preconditions.checkNotNull throws NullPointerException with this message when the module
        // returns null.
        return Preconditions.checkNotNull(
                module.provideDocumentFileDownloader(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DocumentFileDownloader> create(InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideDocumentFileDownloaderFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideDocumentFileDownloader()}.
     */
    public static DocumentFileDownloader proxyProvideDocumentFileDownloader(
            InternalDataAccessModule instance) {
        // Passes the module's return value straight through, with no null check.
        return instance.provideDocumentFileDownloader();
    }
}
