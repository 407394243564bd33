/*
 * Factory for CDA input streams from InternalDocumentDataModule. Every get() asks the module
 * again, yielding a new stream, and a null result turns into a NullPointerException carrying the
 * message shown. proxyProvideCdaDataInputStream calls the module on a given instance without the
 * null check.
 */
package com.talmezo.fluencyflex.document_data.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDocumentDataModule_ProvideCdaDataInputStreamFactory implements Factory<DocumentDataInputStreamPrepare> {
  private final InternalDocumentDataModule module;

  public InternalDocumentDataModule_ProvideCdaDataInputStreamFactory(InternalDocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataInputStreamPrepare get() {
    return Preconditions.checkNotNull(module.provideCdaDataInputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DocumentDataInputStreamPrepare> create(InternalDocumentDataModule module) {
    return new InternalDocumentDataModule_ProvideCdaDataInputStreamFactory(module);
  }

  public static DocumentDataInputStreamPrepare proxyProvideCdaDataInputStream(InternalDocumentDataModule instance) {
    return instance.provideCdaDataInputStream();
  }
}
