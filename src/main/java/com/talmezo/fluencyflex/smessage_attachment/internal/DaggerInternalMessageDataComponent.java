/*
 * Builds the component that hands out the attachment file helper and the attachment streams,
 * taking each object from an InternalMessageDataModule. The builder supplies the module and
 * creates a default one when none was given, and the constructor wires the providers once. The
 * file helper comes through a DoubleCheck-wrapped provider, so repeated calls on one component
 * return the same instance. Each call for an input or output stream asks the module again and gets
 * a new object.
 */
package com.talmezo.fluencyflex.smessage_attachment.internal;

import com.talmezo.fluencyflex.smessage_attachment.AttachmentDataInputStream;
import com.talmezo.fluencyflex.smessage_attachment.AttachmentDataOutputStream;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerInternalMessageDataComponent implements InternalMessageDataComponent {
  private InternalMessageDataModule internalMessageDataModule;

  private Provider<InternalAttachmentFileHelper> provideInternalAttachmentFileHelperProvider;

  private DaggerInternalMessageDataComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static InternalMessageDataComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck keeps the first result, so the helper is built at most once per component, on
    // first request.
    this.provideInternalAttachmentFileHelperProvider =
        DoubleCheck.provider(
            InternalMessageDataModule_ProvideInternalAttachmentFileHelperFactory.create(
                builder.internalMessageDataModule));
    this.internalMessageDataModule = builder.internalMessageDataModule;
  }

  @Override
  public AttachmentDataInputStream attachmentDataInputStream() {
    // This is not cached, so each call reaches the module, and a null from it throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        internalMessageDataModule.provideAttachmentDataInputStream(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AttachmentDataOutputStream attachmentDataOutputStream() {
    return Preconditions.checkNotNull(
        internalMessageDataModule.provideAttachmentDataOutputStream(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public InternalAttachmentFileHelper attachmentFileHelper() {
    return provideInternalAttachmentFileHelperProvider.get();
  }

  public static final class Builder {
    private InternalMessageDataModule internalMessageDataModule;

    private Builder() {}

    public InternalMessageDataComponent build() {
      // Without an explicit module a default one is created, which is why create() needs no setup.
      if (internalMessageDataModule == null) {
        this.internalMessageDataModule = new InternalMessageDataModule();
      }
      return new DaggerInternalMessageDataComponent(this);
    }

    public Builder internalMessageDataModule(InternalMessageDataModule internalMessageDataModule) {
      // A null module is rejected here, at once, rather than later at build time.
      this.internalMessageDataModule = Preconditions.checkNotNull(internalMessageDataModule);
      return this;
    }
  }
}
