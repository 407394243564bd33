/*
 * Factory whose get() calls the module for an audio file helper, rejects null with a
 * NullPointerException and returns it. DaggerInternalDocumentDataComponent wraps create() in
 * DoubleCheck, so get() runs once per component and the helper is shared.
 * proxyProvideInternalAudioFileHelper calls the module directly, skipping both the null check and
 * that caching.
 */
package com.talmezo.fluencyflex.document_data.internal;

import com.talmezo.fluencyflex.document_data.audio.internal.InternalAudioFileHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDocumentDataModule_ProvideInternalAudioFileHelperFactory implements Factory<InternalAudioFileHelper> {
  private final InternalDocumentDataModule module;

  public InternalDocumentDataModule_ProvideInternalAudioFileHelperFactory(InternalDocumentDataModule module) {
    this.module = module;
  }

  @Override
  public InternalAudioFileHelper get() {
    return Preconditions.checkNotNull(module.provideInternalAudioFileHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalAudioFileHelper> create(InternalDocumentDataModule module) {
    return new InternalDocumentDataModule_ProvideInternalAudioFileHelperFactory(module);
  }

  public static InternalAudioFileHelper proxyProvideInternalAudioFileHelper(InternalDocumentDataModule instance) {
    return instance.provideInternalAudioFileHelper();
  }
}
