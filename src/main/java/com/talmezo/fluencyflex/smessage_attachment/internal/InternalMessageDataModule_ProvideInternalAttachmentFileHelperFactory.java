/*
 * Adapts the module's file-helper method to a Factory, and the component wraps create()'s result
 * in DoubleCheck so get() runs at most once per component. get() itself asks the module every time
 * and turns a null result into a NullPointerException. The static proxy skips that check.
 */
package com.talmezo.fluencyflex.smessage_attachment.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalMessageDataModule_ProvideInternalAttachmentFileHelperFactory
    implements Factory<InternalAttachmentFileHelper> {
  private final InternalMessageDataModule module;

  public InternalMessageDataModule_ProvideInternalAttachmentFileHelperFactory(
      InternalMessageDataModule module) {
    this.module = module;
  }

  @Override
  public InternalAttachmentFileHelper get() {
    return Preconditions.checkNotNull(
        module.provideInternalAttachmentFileHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalAttachmentFileHelper> create(InternalMessageDataModule module) {
    return new InternalMessageDataModule_ProvideInternalAttachmentFileHelperFactory(module);
  }

  /** Proxies {@link InternalMessageDataModule#provideInternalAttachmentFileHelper()}. */
  public static InternalAttachmentFileHelper proxyProvideInternalAttachmentFileHelper(
      InternalMessageDataModule instance) {
    return instance.provideInternalAttachmentFileHelper();
  }
}
