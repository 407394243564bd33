/*
 * Dagger factory for the PDFFileHelper from DocumentDataModule. get() calls the module every time
 * and rejects a null result with a NullPointerException. The static proxy makes the same call
 * without that check.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentDataModule_ProvidePDFFileHelperFactory
    implements Factory<PDFFileHelper> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvidePDFFileHelperFactory(DocumentDataModule module) {
    this.module = module;
  }

  @Override
  public PDFFileHelper get() {
    return Preconditions.checkNotNull(
        module.providePDFFileHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PDFFileHelper> create(DocumentDataModule module) {
    return new DocumentDataModule_ProvidePDFFileHelperFactory(module);
  }

  /** Proxies {@link DocumentDataModule#providePDFFileHelper()}. */
  public static PDFFileHelper proxyProvidePDFFileHelper(
      DocumentDataModule instance) {
    return instance.providePDFFileHelper();
  }
}
