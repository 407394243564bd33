/*
 * Turns InternalHandoffDataModule.provideInternalAttachmentFileHelper into a Factory. On its own,
 * get builds a new helper on each call and throws on null. The component wraps this factory in
 * DoubleCheck, so through the component get runs once and its helper is reused. The static proxy
 * skips the null check.
 */
package com.talmezo.fluencyflex.handoff_report_data.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InternalHandoffDataModule_ProvideInternalAttachmentFileHelperFactory
    implements Factory<InternalPDFFileHelper> {
  private final InternalHandoffDataModule module;

  public InternalHandoffDataModule_ProvideInternalAttachmentFileHelperFactory(
      InternalHandoffDataModule module) {
    this.module = module;
  }

  @Override
  public InternalPDFFileHelper get() {
    // checkNotNull throws a NullPointerException carrying this message when the module returns
    // null.
    return Preconditions.checkNotNull(
        module.provideInternalAttachmentFileHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InternalPDFFileHelper> create(InternalHandoffDataModule module) {
    return new InternalHandoffDataModule_ProvideInternalAttachmentFileHelperFactory(module);
  }

  /** Proxies {@link InternalHandoffDataModule#provideInternalAttachmentFileHelper()}. */
  public static InternalPDFFileHelper proxyProvideInternalAttachmentFileHelper(
      InternalHandoffDataModule instance) {
    return instance.provideInternalAttachmentFileHelper();
  }
}
