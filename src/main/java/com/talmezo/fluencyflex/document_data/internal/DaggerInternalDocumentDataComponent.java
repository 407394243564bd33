/*
 * Builds the document-data object graph from one InternalDocumentDataModule and hands out its
 * parts. Each of the three file helpers comes from a factory wrapped in DoubleCheck. It is made on
 * the first request, and that same instance is returned for the rest of this component's life. The
 * six stream methods call the module directly on every request, so each call yields a new stream,
 * and a null from the module becomes a NullPointerException. Instances come only through builder()
 * or create(), since the constructor is private.
 */
package com.talmezo.fluencyflex.document_data.internal;

import com.talmezo.fluencyflex.document_data.audio.internal.InternalAudioFileHelper;
import com.talmezo.fluencyflex.document_data.cda.internal.InternalCDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.internal.InternalPDFFileHelper;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerInternalDocumentDataComponent implements InternalDocumentDataComponent {
  /**
   * Kept for the stream methods, which call the module directly instead of going through a
   * provider.
   */
  private InternalDocumentDataModule internalDocumentDataModule;

  private Provider<InternalAudioFileHelper> provideInternalAudioFileHelperProvider;

  private Provider<InternalCDAFileHelper> provideInternalCDAFileHelperProvider;

  private Provider<InternalPDFFileHelper> provideInternalPDfFileHelperProvider;

  private DaggerInternalDocumentDataComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build() with nothing set, so the module defaults to a new
   * InternalDocumentDataModule.
   */
  public static InternalDocumentDataComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.internalDocumentDataModule = builder.internalDocumentDataModule;
    // DoubleCheck keeps the first helper it gets, so asking this component twice returns the same
    // object; the CDA and PDF helpers below are set up the same way.
    this.provideInternalAudioFileHelperProvider = DoubleCheck.provider(InternalDocumentDataModule_ProvideInternalAudioFileHelperFactory.create(builder.internalDocumentDataModule));
    this.provideInternalCDAFileHelperProvider = DoubleCheck.provider(InternalDocumentDataModule_ProvideInternalCDAFileHelperFactory.create(builder.internalDocumentDataModule));
    this.provideInternalPDfFileHelperProvider = DoubleCheck.provider(InternalDocumentDataModule_ProvideInternalPDfFileHelperFactory.create(builder.internalDocumentDataModule));
  }

  @Override
  public InternalAudioFileHelper audioFileHelper() {
    return provideInternalAudioFileHelperProvider.get();
  }

  @Override
  public InternalCDAFileHelper cdaFileHelper() {
    return provideInternalCDAFileHelperProvider.get();
  }

  @Override
  public DocumentDataInputStreamPrepare audioDataInputStream() {
    // Not cached: with the module shown, each call returns a new AudioDataInputStream, so callers
    // never share one stream's position or hash.
    return Preconditions.checkNotNull(internalDocumentDataModule.provideAudioDataInputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DocumentDataOutputStreamPrepare audioDataOutputStream() {
    return Preconditions.checkNotNull(internalDocumentDataModule.provideAudioDataOutputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DocumentDataInputStreamPrepare cdaDataInputStream() {
    return Preconditions.checkNotNull(internalDocumentDataModule.provideCdaDataInputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DocumentDataOutputStreamPrepare cdaDataOutputStream() {
    return Preconditions.checkNotNull(internalDocumentDataModule.provideCdaDataOutputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DocumentDataInputStreamPrepare pdfDataInputStream() {
    return Preconditions.checkNotNull(internalDocumentDataModule.providePDFDataInputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DocumentDataOutputStreamPrepare pdfDataOutputStream() {
    return Preconditions.checkNotNull(internalDocumentDataModule.providePDFDataOutputStream(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public InternalPDFFileHelper pdfFileHelper() {
    return provideInternalPDfFileHelperProvider.get();
  }

  public static final class Builder {
    private InternalDocumentDataModule internalDocumentDataModule;

    private Builder() {
    }

    public Builder internalDocumentDataModule(InternalDocumentDataModule internalDocumentDataModule) {
      // Passing null fails here with a NullPointerException rather than falling back to the
      // default module in build().
      this.internalDocumentDataModule = Preconditions.checkNotNull(internalDocumentDataModule);
      return this;
    }

    public InternalDocumentDataComponent build() {
      // When no module was supplied a default one is made, so create() and builder().build() work
      // without setup.
      if (internalDocumentDataModule == null) {
        this.internalDocumentDataModule = new InternalDocumentDataModule();
      }
      return new DaggerInternalDocumentDataComponent(this);
    }
  }
}
