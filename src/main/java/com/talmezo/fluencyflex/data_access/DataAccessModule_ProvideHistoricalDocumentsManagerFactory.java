/*
 * Adapts provideHistoricalDocumentsManager to Dagger's Factory, holding only the module, so no
 * manager exists until get is called.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideHistoricalDocumentsManagerFactory
    implements Factory<HistoricalDocumentsManager> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideHistoricalDocumentsManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public HistoricalDocumentsManager get() {
    // Nothing here caches: each get yields a new HistoricalDocumentsManagerImpl from the module,
    // and null throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideHistoricalDocumentsManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HistoricalDocumentsManager> create(DataAccessModule module) {
    return new DataAccessModule_ProvideHistoricalDocumentsManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideHistoricalDocumentsManager()}. */
  public static HistoricalDocumentsManager proxyProvideHistoricalDocumentsManager(
      DataAccessModule instance) {
    // Calls the module directly, skipping the null check that get applies.
    return instance.provideHistoricalDocumentsManager();
  }
}
