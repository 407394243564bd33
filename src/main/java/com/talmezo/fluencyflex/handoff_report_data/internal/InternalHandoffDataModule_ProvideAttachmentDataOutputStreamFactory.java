/*
 * Turns InternalHandoffDataModule.provideAttachmentDataOutputStream into a Factory. get calls the
 * module on every request and throws if it returns null, so each get yields a new
 * PDFDataOutputStream. create wraps a given module. The static proxy calls the same module method
 * without the null check.
 */
package com.talmezo.fluencyflex.handoff_report_data.internal;

import com.talmezo.fluencyflex.handoff_report_data.PDFDataOutputStream;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalHandoffDataModule_ProvideAttachmentDataOutputStreamFactory
    implements Factory<PDFDataOutputStream> {
  private final InternalHandoffDataModule module;

  public InternalHandoffDataModule_ProvideAttachmentDataOutputStreamFactory(
      InternalHandoffDataModule module) {
    this.module = module;
  }

  @Override
  public PDFDataOutputStream get() {
    // checkNotNull throws a NullPointerException carrying this message when the module returns
    // null.
    return Preconditions.checkNotNull(
        module.provideAttachmentDataOutputStream(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PDFDataOutputStream> create(InternalHandoffDataModule module) {
    return new InternalHandoffDataModule_ProvideAttachmentDataOutputStreamFactory(module);
  }

  /** Proxies {@link InternalHandoffDataModule#provideAttachmentDataOutputStream()}. */
  public static PDFDataOutputStream proxyProvideAttachmentDataOutputStream(
      InternalHandoffDataModule instance) {
    return instance.provideAttachmentDataOutputStream();
  }
}
