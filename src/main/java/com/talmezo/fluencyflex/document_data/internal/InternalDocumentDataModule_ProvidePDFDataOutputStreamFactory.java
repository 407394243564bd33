/*
 * Supplies the output stream preparer by calling the module's providePDFDataOutputStream on each
 * get(), without caching the result. A null result is rejected with a NullPointerException instead
 * of being passed on.
 */
package com.talmezo.fluencyflex.document_data.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDocumentDataModule_ProvidePDFDataOutputStreamFactory implements Factory<DocumentDataOutputStreamPrepare> {
  private final InternalDocumentDataModule module;

  public InternalDocumentDataModule_ProvidePDFDataOutputStreamFactory(
      InternalDocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataOutputStreamPrepare get() {
    return Preconditions.checkNotNull(
        module.providePDFDataOutputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DocumentDataOutputStreamPrepare> create(InternalDocumentDataModule module) {
    return new InternalDocumentDataModule_ProvidePDFDataOutputStreamFactory(module);
  }

  /** Proxies {@link InternalDocumentDataModule#providePDFDataOutputStream()}. */
  public static DocumentDataOutputStreamPrepare proxyProvidePDFDataOutputStream(
      InternalDocumentDataModule instance) {
    // Unlike get(), this returns whatever the provider gives, null included.
    return instance.providePDFDataOutputStream();
  }
}
