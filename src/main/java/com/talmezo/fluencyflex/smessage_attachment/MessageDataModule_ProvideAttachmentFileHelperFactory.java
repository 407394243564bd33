/*
 * A Dagger factory that produces the attachment file helper by calling the module's provide method
 * and refusing a null result.
 */
package com.talmezo.fluencyflex.smessage_attachment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessageDataModule_ProvideAttachmentFileHelperFactory
    implements Factory<AttachmentFileHelper> {
  private final MessageDataModule module;

  public MessageDataModule_ProvideAttachmentFileHelperFactory(MessageDataModule module) {
    this.module = module;
  }

  public static Factory<AttachmentFileHelper> create(MessageDataModule module) {
    return new MessageDataModule_ProvideAttachmentFileHelperFactory(module);
  }

  /**
   * This static path calls the module directly and skips the null check that get performs.
   */
  public static AttachmentFileHelper proxyProvideAttachmentFileHelper(
      MessageDataModule instance) {
    return instance.provideAttachmentFileHelper();
  }

  @Override
  public AttachmentFileHelper get() {
    // The module creates a new helper on every call, so caching depends on the DoubleCheck wrapper
    // in the component.
    AttachmentFileHelper provided = module.provideAttachmentFileHelper();
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
