/*
 * Dagger factory that supplies DocumentLocalStorage. Each get() runs the module's PHI check again,
 * so successive calls can return different implementation classes if the current user or its
 * setting has changed in between.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.DocumentLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideDocumentLocalStorageFactory
        implements Factory<DocumentLocalStorage> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideDocumentLocalStorageFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public DocumentLocalStorage get() {
        // Preconditions.checkNotNull throws NullPointerException with this message if the module
        // returns null.
        return Preconditions.checkNotNull(
                module.provideDocumentLocalStorage(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DocumentLocalStorage> create(InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideDocumentLocalStorageFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideDocumentLocalStorage()}.
     */
    public static DocumentLocalStorage proxyProvideDocumentLocalStorage(
            InternalDataAccessModule instance) {
        // Runs the same PHI choice as get() but skips the null check.
        return instance.provideDocumentLocalStorage();
    }
}
