/*
 * Adapts provideLoginManager to Dagger's Factory; the component's loginManager() bypasses it,
 * calling the static proxy each time and null-checking the result, so every request yields a new
 * LoginManagerImpl.
 */
package com.talmezo.fluencyflex.data_access;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideLoginManagerFactory implements Factory<LoginManager> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideLoginManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public LoginManager get() {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNull(
        module.provideLoginManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginManager> create(DataAccessModule module) {
    return new DataAccessModule_ProvideLoginManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideLoginManager()}. */
  public static LoginManager proxyProvideLoginManager(DataAccessModule instance) {
    // Used uncached by the component.
    return instance.provideLoginManager();
  }
}
