/*
 * Dagger factory that supplies DocumentFileTransferValidator. Each get() calls the module, which
 * builds a new DocumentFileTransferValidatorImpl, and fails on a null result. create() wraps a
 * module, and the static proxy calls the provide method without the check.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileTransferValidator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideDocumentFileTransferValidatorFactory
        implements Factory<DocumentFileTransferValidator> {
    private final InternalDataAccessModule module;

    public InternalDataAccessModule_ProvideDocumentFileTransferValidatorFactory(
            InternalDataAccessModule module) {
        this.module = module;
    }

    @Override
    public DocumentFileTransferValidator get() {
        // If the module returns null, this throws NullPointerException with the message below
        // instead of handing null to the caller.
        return Preconditions.checkNotNull(
                module.provideDocumentFileTransferValidator(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DocumentFileTransferValidator> create(
            InternalDataAccessModule module) {
        return new InternalDataAccessModule_ProvideDocumentFileTransferValidatorFactory(module);
    }

    /**
     * Proxies {@link InternalDataAccessModule#provideDocumentFileTransferValidator()}.
     */
    public static DocumentFileTransferValidator proxyProvideDocumentFileTransferValidator(
            InternalDataAccessModule instance) {
        // Returns whatever the module gives, including null, since this proxy has no check.
        return instance.provideDocumentFileTransferValidator();
    }
}
