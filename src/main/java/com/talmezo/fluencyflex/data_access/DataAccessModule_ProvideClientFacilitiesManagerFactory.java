/*
 * Adapts provideClientFacilitiesManager to Dagger's Factory, though the component does not cache
 * this binding: clientFacilityManager() calls the static proxy on every request and null-checks
 * the result itself, so each caller gets a new ClientFacilitiesManagerImpl.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideClientFacilitiesManagerFactory
    implements Factory<ClientFacilitiesManager> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideClientFacilitiesManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public ClientFacilitiesManager get() {
    // A null from the module throws NullPointerException with the shared message.
    return Preconditions.checkNotNull(
        module.provideClientFacilitiesManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ClientFacilitiesManager> create(DataAccessModule module) {
    return new DataAccessModule_ProvideClientFacilitiesManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideClientFacilitiesManager()}. */
  public static ClientFacilitiesManager proxyProvideClientFacilitiesManager(
      DataAccessModule instance) {
    // No null check here.
    return instance.provideClientFacilitiesManager();
  }
}
