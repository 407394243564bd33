/*
 * A Dagger component that wires the message storage objects: each of the three accessors is backed
 * by a module factory wrapped in DoubleCheck, so the first call creates the object and every later
 * call on the same component returns that instance.
 */
package com.talmezo.fluencyflex.smessage_attachment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMessageDataComponent implements MessageDataComponent {
  private Provider<AttachmentFileHelper> provideAttachmentFileHelperProvider;

  private Provider<LocalMessageStorageLocationProvider>
      provideLocalMessageStorageLocationProvider;

  private Provider<MessageFileHelper> provideMessageFileHelperProvider;

  private DaggerMessageDataComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Equivalent to builder().build() with the default module.
   */
  public static MessageDataComponent create() {
    return builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck caches the first value the factory produces, which makes each provider a
    // per-component singleton. All three providers share the builder's module.
    this.provideLocalMessageStorageLocationProvider =
        DoubleCheck.provider(
            MessageDataModule_ProvideLocalMessageStorageLocationProviderFactory.create(
                builder.messageDataModule));

    this.provideMessageFileHelperProvider =
        DoubleCheck.provider(
            MessageDataModule_ProvideMessageFileHelperFactory.create(builder.messageDataModule));

    this.provideAttachmentFileHelperProvider =
        DoubleCheck.provider(
            MessageDataModule_ProvideAttachmentFileHelperFactory.create(builder.messageDataModule));
  }

  @Override
  public AttachmentFileHelper attachmentFileHelper() {
    return provideAttachmentFileHelperProvider.get();
  }

  @Override
  public LocalMessageStorageLocationProvider localMessageStorage() {
    return provideLocalMessageStorageLocationProvider.get();
  }

  @Override
  public MessageFileHelper messageFileHelper() {
    return provideMessageFileHelperProvider.get();
  }

  public static final class Builder {
    private MessageDataModule messageDataModule;

    private Builder() {}

    public MessageDataComponent build() {
      // A module that was never supplied is replaced by a new default MessageDataModule, so build
      // never passes a null module to initialize.
      if (messageDataModule == null) {
        this.messageDataModule = new MessageDataModule();
      }
      return new DaggerMessageDataComponent(this);
    }

    public Builder messageDataModule(MessageDataModule messageDataModule) {
      // Passing null throws a NullPointerException here rather than failing later when a provider
      // is first used.
      this.messageDataModule = Preconditions.checkNotNull(messageDataModule);
      return this;
    }
  }
}
