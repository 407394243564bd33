/*
 * Supplies a ProviderSearchManager to Dagger by calling the module's provide method. create builds
 * the factory, and get returns the module's result after refusing null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.ProviderSearchManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideProviderSearchManagerFactory
    implements Factory<ProviderSearchManager> {
  /**
   * Holds the module that get and the proxy call.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideProviderSearchManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public ProviderSearchManager get() {
    // Throws NullPointerException with this message on null. The module method runs again on each
    // call, since nothing is stored.
    return Preconditions.checkNotNull(
        module.provideProviderSearchManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProviderSearchManager> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideProviderSearchManagerFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideProviderSearchManager()}.
   */
  public static ProviderSearchManager proxyProvideProviderSearchManager(
      InternalDataAccessModule instance) {
    // Returns the module's result without the null check.
    return instance.provideProviderSearchManager();
  }
}
