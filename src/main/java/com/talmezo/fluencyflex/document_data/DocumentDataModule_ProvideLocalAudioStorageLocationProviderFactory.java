/*
 * Dagger factory for the LocalAudioStorageLocationProvider supplied by DocumentDataModule; create
 * and the constructor only store the module.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.audio.LocalAudioStorageLocationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentDataModule_ProvideLocalAudioStorageLocationProviderFactory
    implements Factory<LocalAudioStorageLocationProvider> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideLocalAudioStorageLocationProviderFactory(DocumentDataModule module) {
    this.module = module;
  }

  /**
   * The module's provider runs on every call, so nothing is cached here; a null result makes
   * Preconditions.checkNotNull throw instead of returning it.
   */
  @Override
  public LocalAudioStorageLocationProvider get() {
    return Preconditions.checkNotNull(
        module.provideLocalAudioStorageLocationProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalAudioStorageLocationProvider> create(DocumentDataModule module) {
    return new DocumentDataModule_ProvideLocalAudioStorageLocationProviderFactory(module);
  }

  /** Proxies {@link DocumentDataModule#provideLocalAudioStorageLocationProvider()}. */
  public static LocalAudioStorageLocationProvider proxyProvideLocalAudioStorageLocationProvider(
      DocumentDataModule instance) {
    // Unlike get(), this path returns whatever the module gives, null included.
    return instance.provideLocalAudioStorageLocationProvider();
  }
}
