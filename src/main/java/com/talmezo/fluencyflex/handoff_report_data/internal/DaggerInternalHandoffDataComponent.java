/*
 * Builds the internal handoff data objects from an InternalHandoffDataModule that the builder
 * either receives or creates. initialize wraps the file-helper factory in DoubleCheck.provider, so
 * pdfFileHelper returns one PDFFileHelperImpl for the life of this component. pdfDataInputStream
 * and pdfDataOutputStream call the module directly, so each call returns a new stream. Any null
 * from the module fails at once through Preconditions.checkNotNull.
 */
package com.talmezo.fluencyflex.handoff_report_data.internal;

import com.talmezo.fluencyflex.handoff_report_data.PDFDataInputStream;
import com.talmezo.fluencyflex.handoff_report_data.PDFDataOutputStream;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerInternalHandoffDataComponent implements InternalHandoffDataComponent {
  private Provider<InternalPDFFileHelper> provideInternalAttachmentFileHelperProvider;

  private InternalHandoffDataModule internalHandoffDataModule;

  private DaggerInternalHandoffDataComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static InternalHandoffDataComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck keeps the first helper the factory creates, so every later pdfFileHelper call on
    // this component returns that same object.
    this.provideInternalAttachmentFileHelperProvider =
        DoubleCheck.provider(
            InternalHandoffDataModule_ProvideInternalAttachmentFileHelperFactory.create(builder
                .internalHandoffDataModule));

    // Kept so the stream methods can call the module on each request.
    this.internalHandoffDataModule = builder.internalHandoffDataModule;
  }

  @Override
  public PDFDataInputStream pdfDataInputStream() {
    return Preconditions.checkNotNull(
        internalHandoffDataModule.provideAttachmentDataInputStream(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PDFDataOutputStream pdfDataOutputStream() {
    return Preconditions.checkNotNull(
        internalHandoffDataModule.provideAttachmentDataOutputStream(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public InternalPDFFileHelper pdfFileHelper() {
    return provideInternalAttachmentFileHelperProvider.get();
  }

  public static final class Builder {
    private InternalHandoffDataModule internalHandoffDataModule;

    private Builder() {}

    public InternalHandoffDataComponent build() {
      // Falls back to a default module when none was set, which is what lets create take no
      // arguments.
      if (internalHandoffDataModule == null) {
        this.internalHandoffDataModule = new InternalHandoffDataModule();
      }
      return new DaggerInternalHandoffDataComponent(this);
    }

    public Builder internalHandoffDataModule(InternalHandoffDataModule internalHandoffDataModule) {
      // Rejects null here, so build only ever sees a set module or the default.
      this.internalHandoffDataModule = Preconditions.checkNotNull(internalHandoffDataModule);
      return this;
    }
  }
}
