/*
 * Adapts provideADTDataManager to Dagger's Factory; the component obtains it through create and
 * caches the result with DoubleCheck, so later requests reuse the first ADTDataManager.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideADTDataManagerFactory
    implements Factory<ADTDataManager> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideADTDataManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public ADTDataManager get() {
    // Fails with NullPointerException and the shared message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideADTDataManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ADTDataManager> create(DataAccessModule module) {
    return new DataAccessModule_ProvideADTDataManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideADTDataManager()}. */
  public static ADTDataManager proxyProvideADTDataManager(DataAccessModule instance) {
    return instance.provideADTDataManager();
  }
}
