/*
 * A Dagger factory that produces the local message storage location provider from the module, and
 * rejects a null result with a NullPointerException.
 */
package com.talmezo.fluencyflex.smessage_attachment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessageDataModule_ProvideLocalMessageStorageLocationProviderFactory
    implements Factory<LocalMessageStorageLocationProvider> {
  private final MessageDataModule module;

  public MessageDataModule_ProvideLocalMessageStorageLocationProviderFactory(
      MessageDataModule module) {
    this.module = module;
  }

  public static Factory<LocalMessageStorageLocationProvider> create(MessageDataModule module) {
    return new MessageDataModule_ProvideLocalMessageStorageLocationProviderFactory(module);
  }

  /**
   * This static path calls the module directly and skips the null check that get performs.
   */
  public static LocalMessageStorageLocationProvider proxyProvideLocalMessageStorageLocationProvider(
      MessageDataModule instance) {
    return instance.provideLocalMessageStorageLocationProvider();
  }

  @Override
  public LocalMessageStorageLocationProvider get() {
    // Every call returns a new provider from the module, so instances are only shared through the
    // component's DoubleCheck wrapper.
    LocalMessageStorageLocationProvider provided =
        module.provideLocalMessageStorageLocationProvider();
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
