/*
 * Supplies the input stream preparer by calling the module's providePDFDataInputStream on each
 * get(), without caching the result. A null result is rejected with a NullPointerException instead
 * of being passed on.
 */
package com.talmezo.fluencyflex.document_data.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDocumentDataModule_ProvidePDFDataInputStreamFactory implements Factory<DocumentDataInputStreamPrepare> {
  private final InternalDocumentDataModule module;

  public InternalDocumentDataModule_ProvidePDFDataInputStreamFactory(
      InternalDocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataInputStreamPrepare get() {
    return Preconditions.checkNotNull(
        module.providePDFDataInputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DocumentDataInputStreamPrepare> create(InternalDocumentDataModule module) {
    return new InternalDocumentDataModule_ProvidePDFDataInputStreamFactory(module);
  }

  /** Proxies {@link InternalDocumentDataModule#providePDFDataInputStream()}. */
  public static DocumentDataInputStreamPrepare proxyProvidePDFDataInputStream(
      InternalDocumentDataModule instance) {
    // Unlike get(), this returns whatever the provider gives, null included.
    return instance.providePDFDataInputStream();
  }
}
