/*
 * Factory that gets an audio input stream from InternalDocumentDataModule. get() calls the module
 * each time, so it returns a new stream, and a null result becomes a NullPointerException with the
 * message given. proxyProvideAudioDataInputStream calls the module method on a given instance
 * without that check.
 */
package com.talmezo.fluencyflex.document_data.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDocumentDataModule_ProvideAudioDataInputStreamFactory implements Factory<DocumentDataInputStreamPrepare> {
  private final InternalDocumentDataModule module;

  public InternalDocumentDataModule_ProvideAudioDataInputStreamFactory(InternalDocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataInputStreamPrepare get() {
    return Preconditions.checkNotNull(module.provideAudioDataInputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DocumentDataInputStreamPrepare> create(InternalDocumentDataModule module) {
    return new InternalDocumentDataModule_ProvideAudioDataInputStreamFactory(module);
  }

  public static DocumentDataInputStreamPrepare proxyProvideAudioDataInputStream(InternalDocumentDataModule instance) {
    return instance.provideAudioDataInputStream();
  }
}
