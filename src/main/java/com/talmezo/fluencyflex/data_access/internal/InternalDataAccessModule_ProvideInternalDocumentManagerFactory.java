/*
 * Supplies an InternalDocumentManager to Dagger through the module's provide method. create wraps
 * a module, and get returns its result after checking it for null.
 */
package com.talmezo.fluencyflex.data_access.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvideInternalDocumentManagerFactory
    implements Factory<InternalDocumentManager> {
  /**
   * The module instance every get call goes through.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvideInternalDocumentManagerFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public InternalDocumentManager get() {
    // Throws NullPointerException if the module returns null. The module method runs again on
    // every call, since nothing is stored.
    return Preconditions.checkNotNull(
        module.provideInternalDocumentManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalDocumentManager> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvideInternalDocumentManagerFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#provideInternalDocumentManager()}.
   */
  public static InternalDocumentManager proxyProvideInternalDocumentManager(
      InternalDataAccessModule instance) {
    // Skips the null check done in get.
    return instance.provideInternalDocumentManager();
  }
}
