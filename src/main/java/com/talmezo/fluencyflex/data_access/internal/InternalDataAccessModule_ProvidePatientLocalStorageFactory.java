/*
 * Supplies a PatientLocalStorage to Dagger by delegating to the module. create builds the factory,
 * and get returns the module's result after a null check.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.local_storage.PatientLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalDataAccessModule_ProvidePatientLocalStorageFactory
    implements Factory<PatientLocalStorage> {
  /**
   * Holds the module used on every get call.
   */
  private final InternalDataAccessModule module;

  public InternalDataAccessModule_ProvidePatientLocalStorageFactory(
      InternalDataAccessModule module) {
    this.module = module;
  }

  @Override
  public PatientLocalStorage get() {
    // A null result throws NullPointerException. This class keeps no instance, so reuse depends on
    // the module method.
    return Preconditions.checkNotNull(
        module.providePatientLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PatientLocalStorage> create(InternalDataAccessModule module) {
    return new InternalDataAccessModule_ProvidePatientLocalStorageFactory(module);
  }

  /**
   * Proxies {@link InternalDataAccessModule#providePatientLocalStorage()}.
   */
  public static PatientLocalStorage proxyProvidePatientLocalStorage(
      InternalDataAccessModule instance) {
    // Passes the module's value through unchecked.
    return instance.providePatientLocalStorage();
  }
}
