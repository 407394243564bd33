/*
 * Adapts provideApplicationContext to Dagger's Factory. The component does not cache this binding;
 * it calls the static proxy directly and applies the null check itself.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideApplicationContextFactory
    implements Factory<Context> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideApplicationContextFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // Validates here, so a null application instance surfaces as NullPointerException.
    return Preconditions.checkNotNull(
        module.provideApplicationContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(DataAccessModule module) {
    return new DataAccessModule_ProvideApplicationContextFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideApplicationContext()}. */
  public static Context proxyProvideApplicationContext(DataAccessModule instance) {
    // Plain passthrough used by applicationContext(), with no null check.
    return instance.provideApplicationContext();
  }
}
