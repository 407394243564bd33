/*
 * Factory for CDA output streams from InternalDocumentDataModule. Every get() calls the module and
 * returns a new stream, and a null result becomes a NullPointerException carrying the message
 * shown. proxyProvideCdaDataOutputStream calls the module on a given instance without that null
 * check.
 */
package com.talmezo.fluencyflex.document_data.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDocumentDataModule_ProvideCdaDataOutputStreamFactory implements Factory<DocumentDataOutputStreamPrepare> {
  private final InternalDocumentDataModule module;

  public InternalDocumentDataModule_ProvideCdaDataOutputStreamFactory(InternalDocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataOutputStreamPrepare get() {
    return Preconditions.checkNotNull(module.provideCdaDataOutputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DocumentDataOutputStreamPrepare> create(InternalDocumentDataModule module) {
    return new InternalDocumentDataModule_ProvideCdaDataOutputStreamFactory(module);
  }

  public static DocumentDataOutputStreamPrepare proxyProvideCdaDataOutputStream(InternalDocumentDataModule instance) {
    return instance.provideCdaDataOutputStream();
  }
}
