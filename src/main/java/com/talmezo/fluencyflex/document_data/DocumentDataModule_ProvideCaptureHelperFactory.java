/*
 * Dagger factory that adapts DocumentDataModule.provideCaptureHelper to the Factory interface.
 * Each get calls the module again, so it yields a new CaptureHelperImpl every time.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.audio.CaptureHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentDataModule_ProvideCaptureHelperFactory implements Factory<CaptureHelper> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideCaptureHelperFactory(DocumentDataModule module) {  
    this.module = module;
  }

  @Override
  public CaptureHelper get() {  
    // If the module returns null, this throws NullPointerException with this message instead of
    // returning the null.
    return Preconditions.checkNotNull(
        module.provideCaptureHelper(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CaptureHelper> create(DocumentDataModule module) {  
    return new DocumentDataModule_ProvideCaptureHelperFactory(module);
  }

  /** Proxies {@link DocumentDataModule#provideCaptureHelper()}. */
  public static CaptureHelper proxyProvideCaptureHelper(DocumentDataModule instance) {  
    // Unlike get, this proxy skips the null check.
    return instance.provideCaptureHelper();
  }
}
