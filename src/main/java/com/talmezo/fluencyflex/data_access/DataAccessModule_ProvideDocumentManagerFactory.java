/*
 * Adapts provideDocumentManager to Dagger's Factory; the component creates it in initialize and
 * caches it with DoubleCheck, so documentManager() returns one shared DocumentManager per
 * component.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideDocumentManagerFactory
    implements Factory<DocumentManager> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideDocumentManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public DocumentManager get() {
    // A null from the module throws NullPointerException carrying the shared message.
    return Preconditions.checkNotNull(
        module.provideDocumentManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DocumentManager> create(DataAccessModule module) {
    return new DataAccessModule_ProvideDocumentManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideDocumentManager()}. */
  public static DocumentManager proxyProvideDocumentManager(DataAccessModule instance) {
    // Passthrough without the null check.
    return instance.provideDocumentManager();
  }
}
