/*
 * Adapts provideContextWrapper to Dagger's Factory; contextWrapper() in the component uses the
 * static proxy instead of create, then checks the result for null, so the component caches nothing
 * for this binding.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.ContextWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_ProvideContextWrapperFactory
    implements Factory<ContextWrapper> {
  private final DataAccessModule module;

  public DataAccessModule_ProvideContextWrapperFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public ContextWrapper get() {
    // Throws NullPointerException if the application instance is null.
    return Preconditions.checkNotNull(
        module.provideContextWrapper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContextWrapper> create(DataAccessModule module) {
    return new DataAccessModule_ProvideContextWrapperFactory(module);
  }

  /** Proxies {@link DataAccessModule#provideContextWrapper()}. */
  public static ContextWrapper proxyProvideContextWrapper(DataAccessModule instance) {
    return instance.provideContextWrapper();
  }
}
