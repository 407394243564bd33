/*
 * Dagger component implementation that hands out the document data helpers built by
 * DocumentDataModule. Builder.build fills in a default module when none was given. The constructor
 * then wraps each module factory, plus the DocumentDataFileHelper factory, in DoubleCheck, so
 * every accessor except captureHelper returns one lazily created instance per component.
 * captureHelper calls the module directly, so each call yields a new CaptureHelperImpl.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.audio.CaptureHelper;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.document_data.audio.LocalAudioStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.cda.LocalCDAStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.pdf.LocalPDFStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerDocumentDataComponent implements DocumentDataComponent {
  /**
   * This field is used by captureHelper, which calls the module directly instead of going through
   * a cached provider.
   */
  private DocumentDataModule documentDataModule;
  private Provider<InteractiveCaptureHelper> provideInteractiveCaptureHelperProvider;
  private Provider<LocalAudioStorageLocationProvider> provideLocalAudioStorageLocationProvider;
  private Provider<LocalCDAStorageLocationProvider> provideLocalCDAStorageLocationProvider;
  private Provider<LocalPDFStorageLocationProvider> provideLocalPDFStorageLocationProvider;
  private Provider<AudioFileHelper> provideAudioFileHelperProvider;
  private Provider<CDAFileHelper> provideCDAFileHelperProvider;
  private Provider<PDFFileHelper> providePDFFileHelperProvider;
  private Provider<DocumentDataFileHelper> documentDataFileHelperProvider;

  /**
   * The constructor is private, so instances come only from Builder.build.
   */
  private DaggerDocumentDataComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  public static DocumentDataComponent create() {  
    return builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    this.documentDataModule = builder.documentDataModule;
    // DoubleCheck.provider caches the first value the factory returns and uses double-checked
    // locking, so concurrent first calls still produce a single instance.
    this.provideInteractiveCaptureHelperProvider = DoubleCheck.provider(DocumentDataModule_ProvideInteractiveCaptureHelperFactory.create(builder.documentDataModule));
    this.provideLocalAudioStorageLocationProvider = DoubleCheck.provider(DocumentDataModule_ProvideLocalAudioStorageLocationProviderFactory.create(builder.documentDataModule));
    this.provideLocalCDAStorageLocationProvider = DoubleCheck.provider(DocumentDataModule_ProvideLocalCDAStorageLocationProviderFactory.create(builder.documentDataModule));
    this.provideLocalPDFStorageLocationProvider = DoubleCheck.provider(DocumentDataModule_ProvideLocalPDFStorageLocationProviderFactory.create(builder.documentDataModule));
    this.provideAudioFileHelperProvider = DoubleCheck.provider(DocumentDataModule_ProvideAudioFileHelperFactory.create(builder.documentDataModule));
    this.provideCDAFileHelperProvider = DoubleCheck.provider(DocumentDataModule_ProvideCDAFileHelperFactory.create(builder.documentDataModule));
    this.providePDFFileHelperProvider = DoubleCheck.provider(DocumentDataModule_ProvidePDFFileHelperFactory.create(builder.documentDataModule));
    // DocumentDataFileHelper comes from its own factory, which calls the no-argument constructor,
    // not from the module.
    this.documentDataFileHelperProvider = DoubleCheck.provider(DocumentDataFileHelper_Factory.create());
  }

  @Override
  public AudioFileHelper audioFileHelper() {  
    // The first call creates the AudioFileHelperImpl, and later calls on this component return
    // that same object.
    return provideAudioFileHelperProvider.get();
  }

  @Override
  public CaptureHelper captureHelper() {  
    // This result is not cached: each call runs provideCaptureHelper again and throws
    // NullPointerException with this message if it returns null.
    return Preconditions.checkNotNull(
        documentDataModule.provideCaptureHelper(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CDAFileHelper cdaFileHelper() {  
    return provideCDAFileHelperProvider.get();
  }

  @Override
  public DocumentDataFileHelper documentDataFileHelper() {  
    return documentDataFileHelperProvider.get();
  }

  @Override
  public InteractiveCaptureHelper interactiveCaptureHelper() {  
    return provideInteractiveCaptureHelperProvider.get();
  }

  @Override
  public LocalAudioStorageLocationProvider localAudioStorage() {  
    return provideLocalAudioStorageLocationProvider.get();
  }

  @Override
  public LocalCDAStorageLocationProvider localCDAStorage() {  
    return provideLocalCDAStorageLocationProvider.get();
  }

  @Override
  public LocalPDFStorageLocationProvider localPDFStorage() {  
    return provideLocalPDFStorageLocationProvider.get();
  }

  @Override
  public PDFFileHelper pdfFileHelper() {  
    return providePDFFileHelperProvider.get();
  }

  /**
   * Collects an optional module before building. Without one, build uses a new DocumentDataModule.
   */
  public static final class Builder {
    private DocumentDataModule documentDataModule;
    
    private Builder() {
    }
    
    public DocumentDataComponent build() {
      // An unset module gets a default, so builder().build() and create() give equivalent
      // components.
      if (documentDataModule == null) {
        this.documentDataModule = new DocumentDataModule();
      }
      return new DaggerDocumentDataComponent(this);
    }
    
    public Builder documentDataModule(DocumentDataModule documentDataModule) {
      // Rejects null with NullPointerException, so the module can only be null here if this method
      // was never called.
      this.documentDataModule = Preconditions.checkNotNull(documentDataModule);
      return this;
    }
  }
}
