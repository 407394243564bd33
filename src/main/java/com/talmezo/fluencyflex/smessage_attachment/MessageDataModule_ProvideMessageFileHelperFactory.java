/*
 * A Dagger factory that produces the message file helper from the module, and throws a
 * NullPointerException if the module returns null.
 */
package com.talmezo.fluencyflex.smessage_attachment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessageDataModule_ProvideMessageFileHelperFactory
    implements Factory<MessageFileHelper> {
  private final MessageDataModule module;

  public MessageDataModule_ProvideMessageFileHelperFactory(MessageDataModule module) {
    this.module = module;
  }

  public static Factory<MessageFileHelper> create(MessageDataModule module) {
    return new MessageDataModule_ProvideMessageFileHelperFactory(module);
  }

  public static MessageFileHelper proxyProvideMessageFileHelper(MessageDataModule instance) {
    return instance.provideMessageFileHelper();
  }

  @Override
  public MessageFileHelper get() {
    // The module builds a new helper on each call, so instances are only reused through the
    // component's DoubleCheck wrapper.
    MessageFileHelper provided = module.provideMessageFileHelper();
    Preconditions.checkNotNull(
        provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
