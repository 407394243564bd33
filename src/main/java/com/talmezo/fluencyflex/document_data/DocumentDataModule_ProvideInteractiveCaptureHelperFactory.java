/*
 * Dagger factory for the InteractiveCaptureHelper that DocumentDataModule builds. Each get() call
 * invokes the module's provider method again, and a null result becomes a NullPointerException
 * with the message shown. The static proxy calls the same method without that null check.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentDataModule_ProvideInteractiveCaptureHelperFactory
    implements Factory<InteractiveCaptureHelper> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideInteractiveCaptureHelperFactory(DocumentDataModule module) {
    this.module = module;
  }

  @Override
  public InteractiveCaptureHelper get() {
    return Preconditions.checkNotNull(
        module.provideInteractiveCaptureHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InteractiveCaptureHelper> create(DocumentDataModule module) {
    return new DocumentDataModule_ProvideInteractiveCaptureHelperFactory(module);
  }

  /** Proxies {@link DocumentDataModule#provideInteractiveCaptureHelper()}. */
  public static InteractiveCaptureHelper proxyProvideInteractiveCaptureHelper(
      DocumentDataModule instance) {
    return instance.provideInteractiveCaptureHelper();
  }
}
