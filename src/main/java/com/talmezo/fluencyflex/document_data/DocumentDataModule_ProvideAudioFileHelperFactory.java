/*
 * Dagger factory that adapts DocumentDataModule.provideAudioFileHelper to the Factory interface,
 * so DaggerDocumentDataComponent can wrap it in DoubleCheck and build the helper once.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentDataModule_ProvideAudioFileHelperFactory implements Factory<AudioFileHelper> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideAudioFileHelperFactory(DocumentDataModule module) {  
    this.module = module;
  }

  @Override
  public AudioFileHelper get() {  
    // If the module returns null, this throws NullPointerException with this message instead of
    // returning the null.
    return Preconditions.checkNotNull(
        module.provideAudioFileHelper(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AudioFileHelper> create(DocumentDataModule module) {  
    return new DocumentDataModule_ProvideAudioFileHelperFactory(module);
  }

  /** Proxies {@link DocumentDataModule#provideAudioFileHelper()}. */
  public static AudioFileHelper proxyProvideAudioFileHelper(DocumentDataModule instance) {  
    // Unlike get, this proxy skips the null check.
    return instance.provideAudioFileHelper();
  }
}
