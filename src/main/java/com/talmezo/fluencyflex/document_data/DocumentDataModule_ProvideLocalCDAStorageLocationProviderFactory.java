/*
 * Dagger factory that obtains the LocalCDAStorageLocationProvider from the DocumentDataModule it
 * was created with.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.cda.LocalCDAStorageLocationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentDataModule_ProvideLocalCDAStorageLocationProviderFactory
    implements Factory<LocalCDAStorageLocationProvider> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideLocalCDAStorageLocationProviderFactory(DocumentDataModule module) {
    this.module = module;
  }

  /**
   * Asks the module afresh on each call and fails with a NullPointerException if the module
   * returns null.
   */
  @Override
  public LocalCDAStorageLocationProvider get() {
    return Preconditions.checkNotNull(
        module.provideLocalCDAStorageLocationProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalCDAStorageLocationProvider> create(DocumentDataModule module) {
    return new DocumentDataModule_ProvideLocalCDAStorageLocationProviderFactory(module);
  }

  /** Proxies {@link DocumentDataModule#provideLocalCDAStorageLocationProvider()}. */
  public static LocalCDAStorageLocationProvider proxyProvideLocalCDAStorageLocationProvider(
      DocumentDataModule instance) {
    // Skips the null check that get() applies and passes the module's result straight through.
    return instance.provideLocalCDAStorageLocationProvider();
  }
}
