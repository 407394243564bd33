/*
 * Supplies an InternalClientFacilitiesManager to a Dagger graph by calling the module's provide
 * method. The graph builds this factory through create and calls get each time the manager is
 * needed. get refuses a null result.
 */
package com.talmezo.fluencyflex.data_access.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideInternalClientFacilitiesManagerFactory
    implements Factory<InternalClientFacilitiesManager> {

  /**
   * The module instance that every get call delegates to; the constructor does not check it for
   * null.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideInternalClientFacilitiesManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public InternalClientFacilitiesManager get() {
    // Throws NullPointerException with this message if the module returns null. No instance is
    // kept here, so each call runs the module method again.
    return Preconditions.checkNotNull(module.provideInternalClientFacilitiesManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalClientFacilitiesManager> create(
      InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideInternalClientFacilitiesManagerFactory(module);
  }

  /** Proxies {@link InternalDataAccessModule#provideInternalClientFacilitiesManager()}. */
  public static InternalClientFacilitiesManager proxyProvideInternalClientFacilitiesManager(
      InternalDataAccessModule instance) {
    // Calls the module directly, without the null check that get applies.
    return instance.provideInternalClientFacilitiesManager();
  }
}
