/*
 * Wraps the module's input-stream method as a Factory for injection. Calling get() asks the module
 * for a new stream each time and throws NullPointerException if it returns null. The static proxy
 * calls the module directly without that null check. create() builds an instance bound to one
 * module.
 */
package com.talmezo.fluencyflex.smessage_attachment.internal;

import com.talmezo.fluencyflex.smessage_attachment.AttachmentDataInputStream;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalMessageDataModule_ProvideAttachmentDataInputStreamFactory
    implements Factory<AttachmentDataInputStream> {
  private final InternalMessageDataModule module;

  public InternalMessageDataModule_ProvideAttachmentDataInputStreamFactory(
      InternalMessageDataModule module) {
    this.module = module;
  }

  @Override
  public AttachmentDataInputStream get() {
    return Preconditions.checkNotNull(
        module.provideAttachmentDataInputStream(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AttachmentDataInputStream> create(InternalMessageDataModule module) {
    return new InternalMessageDataModule_ProvideAttachmentDataInputStreamFactory(module);
  }

  /** Proxies {@link InternalMessageDataModule#provideAttachmentDataInputStream()}. */
  public static AttachmentDataInputStream proxyProvideAttachmentDataInputStream(
      InternalMessageDataModule instance) {
    return instance.provideAttachmentDataInputStream();
  }
}
