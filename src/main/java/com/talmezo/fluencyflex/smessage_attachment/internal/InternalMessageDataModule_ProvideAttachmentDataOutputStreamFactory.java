/*
 * Adapts the module's output-stream method to the Factory interface. Each get() call makes the
 * module build a new AttachmentDataOutputStream and turns a null result into a
 * NullPointerException. The static proxy returns the module's result unchecked. create() returns a
 * factory tied to the module passed in.
 */
package com.talmezo.fluencyflex.smessage_attachment.internal;

import com.talmezo.fluencyflex.smessage_attachment.AttachmentDataOutputStream;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalMessageDataModule_ProvideAttachmentDataOutputStreamFactory
    implements Factory<AttachmentDataOutputStream> {
  private final InternalMessageDataModule module;

  public InternalMessageDataModule_ProvideAttachmentDataOutputStreamFactory(
      InternalMessageDataModule module) {
    this.module = module;
  }

  @Override
  public AttachmentDataOutputStream get() {
    return Preconditions.checkNotNull(
        module.provideAttachmentDataOutputStream(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AttachmentDataOutputStream> create(InternalMessageDataModule module) {
    return new InternalMessageDataModule_ProvideAttachmentDataOutputStreamFactory(module);
  }

  /** Proxies {@link InternalMessageDataModule#provideAttachmentDataOutputStream()}. */
  public static AttachmentDataOutputStream proxyProvideAttachmentDataOutputStream(
      InternalMessageDataModule instance) {
    return instance.provideAttachmentDataOutputStream();
  }
}
