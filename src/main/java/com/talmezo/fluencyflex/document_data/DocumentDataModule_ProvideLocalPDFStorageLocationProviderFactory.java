/*
 * Dagger factory that obtains the LocalPDFStorageLocationProvider from the DocumentDataModule it
 * was created with.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.pdf.LocalPDFStorageLocationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentDataModule_ProvideLocalPDFStorageLocationProviderFactory
    implements Factory<LocalPDFStorageLocationProvider> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideLocalPDFStorageLocationProviderFactory(DocumentDataModule module) {
    this.module = module;
  }

  /**
   * Each call asks the module for a fresh result; a null result throws a NullPointerException
   * rather than being handed on.
   */
  @Override
  public LocalPDFStorageLocationProvider get() {
    return Preconditions.checkNotNull(
        module.provideLocalPDFStorageLocationProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalPDFStorageLocationProvider> create(DocumentDataModule module) {
    return new DocumentDataModule_ProvideLocalPDFStorageLocationProviderFactory(module);
  }

  /** Proxies {@link DocumentDataModule#provideLocalPDFStorageLocationProvider()}. */
  public static LocalPDFStorageLocationProvider proxyProvideLocalPDFStorageLocationProvider(
      DocumentDataModule instance) {
    // Returns the module's result unchecked, so a null reaches the caller here but not through
    // get().
    return instance.provideLocalPDFStorageLocationProvider();
  }
}
