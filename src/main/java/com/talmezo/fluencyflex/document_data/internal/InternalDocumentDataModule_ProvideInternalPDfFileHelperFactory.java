/*
 * Supplies the internal PDF file helper by calling the module's provideInternalPDfFileHelper on
 * every get(), without caching the result. A null from the module is rejected with a
 * NullPointerException that carries the given message.
 */
package com.talmezo.fluencyflex.document_data.internal;

import com.talmezo.fluencyflex.document_data.pdf.internal.InternalPDFFileHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDocumentDataModule_ProvideInternalPDfFileHelperFactory implements Factory<InternalPDFFileHelper> {
  private final InternalDocumentDataModule module;

  public InternalDocumentDataModule_ProvideInternalPDfFileHelperFactory(
      InternalDocumentDataModule module) {
    this.module = module;
  }

  @Override
  public InternalPDFFileHelper get() {
    return Preconditions.checkNotNull(
        module.provideInternalPDfFileHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Wraps the given module without checking it, so a null module only fails later, when get()
   * calls through it.
   */
  public static Factory<InternalPDFFileHelper> create(InternalDocumentDataModule module) {
    return new InternalDocumentDataModule_ProvideInternalPDfFileHelperFactory(module);
  }

  /** Proxies {@link InternalDocumentDataModule#provideInternalPDfFileHelper()}. */
  public static InternalPDFFileHelper proxyProvideInternalPDfFileHelper(
      InternalDocumentDataModule instance) {
    // Unlike get(), this passes the provider's result back unchecked, including null.
    return instance.provideInternalPDfFileHelper();
  }
}
