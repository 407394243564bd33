/*
 * Dagger component that hands out the handoff storage-location provider and the PDF file helper.
 * Builder takes an optional HandoffDataModule and creates a default one if none was set.
 * initialize then wraps each module factory in DoubleCheck. Each accessor therefore returns the
 * same instance on every call for the life of one component object.
 */
package com.talmezo.fluencyflex.handoff_report_data;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides dagger access for handoff data
 */
public final class DaggerHandoffDataComponent implements HandoffDataComponent {
  private Provider<LocalHandoffStorageLocationProvider>
      provideLocalHandoffStorageLocationProvider;

  private Provider<PDFFileHelper> provideHandoffFileHelperProvider;

  private DaggerHandoffDataComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static HandoffDataComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck calls the factory on the first get and returns the cached result on every later
    // call.
    this.provideLocalHandoffStorageLocationProvider =
        DoubleCheck.provider(
            HandoffDataModule_ProvideLocalHandoffStorageLocationProviderFactory.create(
                builder.handoffDataModule));

    this.provideHandoffFileHelperProvider =
        DoubleCheck.provider(
            HandoffDataModule_ProvideHandoffFileHelperFactory.create(builder.handoffDataModule));
  }

  @Override
  public LocalHandoffStorageLocationProvider localHandoffStorage() {
    return provideLocalHandoffStorageLocationProvider.get();
  }

  @Override
  public PDFFileHelper pdfFileHelper() {
    return provideHandoffFileHelperProvider.get();
  }

  public static final class Builder {
    private HandoffDataModule handoffDataModule;

    private Builder() {}

    /**
     * Building without setting a module falls back to a new default HandoffDataModule.
     */
    public HandoffDataComponent build() {
      if (handoffDataModule == null) {
        this.handoffDataModule = new HandoffDataModule();
      }
      return new DaggerHandoffDataComponent(this);
    }

    public Builder handoffDataModule(HandoffDataModule handoffDataModule) {
      // A null module is rejected here, at configuration time, rather than later in build.
      this.handoffDataModule = Preconditions.checkNotNull(handoffDataModule);
      return this;
    }
  }
}
