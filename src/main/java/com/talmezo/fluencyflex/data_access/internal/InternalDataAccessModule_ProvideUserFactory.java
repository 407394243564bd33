/*
 * Supplies the User bean to Dagger by calling the module's provideUser. create wraps a module, and
 * get returns the module's user after checking it for null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.beans.User;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideUserFactory implements Factory<User> {
  /**
   * Holds the module that get delegates to.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideUserFactory(InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public User get() {
    // Throws NullPointerException if the module returns null. No user is cached here, so each call
    // asks the module again.
    return Preconditions.checkNotNull(
        module.provideUser(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<User> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideUserFactory(module);
  }

  /** Proxies {@link InternalDataAccessModule#provideUser()}. */
  public static User proxyProvideUser(InternalDataAccessModule instance) {
    // Returns the module's user without a null check.
    return instance.provideUser();
  }
}
