/*
 * Turns InternalHandoffDataModule.provideAttachmentDataInputStream into a Factory. get calls the
 * module on every request and throws if it returns null, so each get yields a new
 * PDFDataInputStream. create wraps a given module. The static proxy calls the same module method
 * without the null check.
 */
package com.talmezo.fluencyflex.handoff_report_data.internal;

import com.talmezo.fluencyflex.handoff_report_data.PDFDataInputStream;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalHandoffDataModule_ProvideAttachmentDataInputStreamFactory
    implements Factory<PDFDataInputStream> {
  private final InternalHandoffDataModule module;

  public InternalHandoffDataModule_ProvideAttachmentDataInputStreamFactory(
      InternalHandoffDataModule module) {
    this.module = module;
  }

  @Override
  public PDFDataInputStream get() {
    // checkNotNull throws a NullPointerException carrying this message when the module returns
    // null.
    return Preconditions.checkNotNull(
        module.provideAttachmentDataInputStream(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PDFDataInputStream> create(InternalHandoffDataModule module) {
    return new InternalHandoffDataModule_ProvideAttachmentDataInputStreamFactory(module);
  }

  /** Proxies {@link InternalHandoffDataModule#provideAttachmentDataInputStream()}. */
  public static PDFDataInputStream proxyProvideAttachmentDataInputStream(
      InternalHandoffDataModule instance) {
    return instance.provideAttachmentDataInputStream();
  }
}
