/*
 * Adapts provideDeficiencyReportManager to Dagger's Factory; the component wraps the factory from
 * create in DoubleCheck, so getDeficiencyReportManager() returns the same manager for the life of
 * that component.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideDeficiencyReportManagerFactory
    implements Factory<DeficiencyReportManager> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideDeficiencyReportManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public DeficiencyReportManager get() {
    // Delegates to the module, which builds a new DeficiencyReportManagerImpl on each call; a null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideDeficiencyReportManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeficiencyReportManager> create(DataAccessModule module) {
    return new DataAccessModule_ProvideDeficiencyReportManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideDeficiencyReportManager()}. */
  public static DeficiencyReportManager proxyProvideDeficiencyReportManager(
      DataAccessModule instance) {
    return instance.provideDeficiencyReportManager();
  }
}
