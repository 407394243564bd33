/*
 * Builds the data-access object graph from one DataAccessModule and hands out the managers it
 * declares. The builder supplies the module, creating a default one when none was set, and the
 * constructor runs initialize once. Initialize wraps twelve module factories in DoubleCheck
 * providers, so those managers are created lazily on first request and the same instance is
 * returned for the life of this component. The remaining accessors call the module on every
 * request, so for the manager bindings each call yields a new object. Every value taken from the
 * module passes a null check that throws NullPointerException with the shared message.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.Context;
import android.content.ContextWrapper;

import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.IssueManager;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerDataAccessComponent implements DataAccessComponent {
  /**
   * Module kept for the unscoped accessors below, which call it directly on every request instead
   * of going through a cached provider.
   */
  private DataAccessModule dataAccessModule;

  /**
   * Each Provider field holds a DoubleCheck wrapper set in initialize; get() on it builds the
   * manager on the first successful call and returns that same instance afterwards.
   */
  private Provider<DocumentManager> provideDocumentManagerProvider;

  private Provider<ADTDataManager> provideADTDataManagerProvider;

  private Provider<ScheduleManager> provideScheduleManagerProvider;

  private Provider<ProviderSearchManager> provideProviderSearchManagerProvider;

  private Provider<CapdAlertsSearchManager> provideCapdAlertsSearchManagerProvider;

  private Provider<LocalStorageLocationProvider> provideLocalStorageLocationProvider;

  private Provider<PatientManager> providePatientManagerProvider;

  private Provider<SecuredMessageManager> securedMessageManagerProvider;

  private Provider<DiagnosticsManager> provideDiagnosticsManagerProvider;

  private Provider<NormalsManager> provideNormalsManagerProvider;

  private Provider<DeficiencyReportManager> provideDeficiencyReportManagerProvider;

  private Provider<IssueManager> getIssueManagerProvider;

  /**
   * Private so instances come only from Builder.build or create, which guarantee a non-null module
   * before initialize reads it.
   */
  private DaggerDataAccessComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for builder().build(): with no module set, build supplies a default DataAccessModule.
   */
  public static DataAccessComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The module must be stored here because the unscoped accessors dereference this field on each
    // call.
    this.dataAccessModule = builder.dataAccessModule;
    // DoubleCheck.provider turns the per-call factory into a lazily initialised, thread-safe
    // single instance; each factory only keeps the module reference, so no manager is constructed
    // during initialize.
    this.provideDocumentManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvideDocumentManagerFactory.create(builder.dataAccessModule));
    this.provideADTDataManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvideADTDataManagerFactory.create(builder.dataAccessModule));
    this.provideScheduleManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvideScheduleManagerFactory.create(builder.dataAccessModule));
    this.provideProviderSearchManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvideProviderSearchManagerFactory.create(builder.dataAccessModule));
    this.provideCapdAlertsSearchManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvideCapdAlertsSearchManagerFactory.create(builder.dataAccessModule));
    this.provideLocalStorageLocationProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvideLocalStorageLocationProviderFactory.create(builder.dataAccessModule));
    this.providePatientManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvidePatientManagerFactory.create(builder.dataAccessModule));
    this.securedMessageManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_SecuredMessageManagerFactory.create(builder.dataAccessModule));
    this.provideDiagnosticsManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvideDiagnosticsManagerFactory.create(builder.dataAccessModule));
    this.provideNormalsManagerProvider =
        DoubleCheck.provider(
            DataAccessModule_ProvideNormalsManagerFactory.create(builder.dataAccessModule));
    this.provideDeficiencyReportManagerProvider =
            DoubleCheck.provider(
                    DataAccessModule_ProvideDeficiencyReportManagerFactory.create(builder.dataAccessModule));
    this.getIssueManagerProvider =
            DoubleCheck.provider(
                    DataAccessModule_GetIssueManagerFactory.create(builder.dataAccessModule));
  }

  @Override
  public ADTDataManager adtDataManager() {
    // Returns the cached instance, so repeated calls give the same ADTDataManager for this
    // component.
    return provideADTDataManagerProvider.get();
  }

  @Override
  public Context applicationContext() {
    // Unscoped: the static proxy calls the module on every request, and the null check is done
    // here rather than in a factory get().
    return Preconditions.checkNotNull(
        DataAccessModule_ProvideApplicationContextFactory.proxyProvideApplicationContext(dataAccessModule),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CapdAlertsSearchManager capdAlertsSearchManager() {
    return provideCapdAlertsSearchManagerProvider.get();
  }

  @Override
  public ClientFacilitiesManager clientFacilityManager() {
    return Preconditions.checkNotNull(
        DataAccessModule_ProvideClientFacilitiesManagerFactory.proxyProvideClientFacilitiesManager(dataAccessModule),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ContextWrapper contextWrapper() {
    return Preconditions.checkNotNull(
        DataAccessModule_ProvideContextWrapperFactory.proxyProvideContextWrapper(dataAccessModule),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DiagnosticsManager diagnosticsManager() {
    return provideDiagnosticsManagerProvider.get();
  }

  @Override
  public DocumentManager documentManager() {
    return provideDocumentManagerProvider.get();
  }

  @Override
  public DocumentUpdater documentUpdater() {
    // Built with new on each call, so DocumentUpdater has no module method and no caching.
    return new DocumentUpdater();
  }

  @Override
  public DeficiencyReportManager getDeficiencyReportManager() {
    return provideDeficiencyReportManagerProvider.get();
  }

  @Override
  public IssueManager getIssueManager() {
    return getIssueManagerProvider.get();
  }

  @Override
  public LocalStorageLocationProvider getLocalStorageLocationProvider() {
    return provideLocalStorageLocationProvider.get();
  }

  @Override
  public LoginManager loginManager() {
    return Preconditions.checkNotNull(
        DataAccessModule_ProvideLoginManagerFactory.proxyProvideLoginManager(dataAccessModule),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NormalsManager normalsManager() {
    return provideNormalsManagerProvider.get();
  }

  @Override
  public PatientManager patientManager() {
    return providePatientManagerProvider.get();
  }

  @Override
  public PreferenceManager preferenceManager() {
    // The inner check validates the application context before it reaches
    // providePreferenceManager, so a null context throws here; each call yields a new
    // PreferenceManagerImpl.
    return Preconditions.checkNotNull(
        dataAccessModule.providePreferenceManager(
            Preconditions.checkNotNull(
                dataAccessModule.provideApplicationContext(),
                "Cannot return null from a non-@Nullable @Provides method")),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ProviderSearchManager providerSearchManager() {
    return provideProviderSearchManagerProvider.get();
  }

  @Override
  public ScheduleManager scheduleManager() {
    return provideScheduleManagerProvider.get();
  }

  @Override
  public SecuredMessageManager securedMessageManager() {
    return securedMessageManagerProvider.get();
  }

  @Override
  public WorktypesManager worktypeManager() {
    // Unscoped and called on the module directly, so each call returns a new WorktypesManagerImpl.
    return Preconditions.checkNotNull(
        dataAccessModule.provideWorktypeManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Holds the optional module until build. Calling build twice gives two components that share one
   * module but keep separate cached managers.
   */
  public static final class Builder {
    private DataAccessModule dataAccessModule;

    private Builder() {
    }

    public DataAccessComponent build() {
      // Falls back to a default module when the setter was never called, so create() and an empty
      // builder both work.
      if (dataAccessModule == null) {
        this.dataAccessModule = new DataAccessModule();
      }
      return new DaggerDataAccessComponent(this);
    }

    public Builder dataAccessModule(DataAccessModule dataAccessModule) {
      // Rejects null at once with NullPointerException instead of letting build quietly replace it
      // with a default module.
      this.dataAccessModule = Preconditions.checkNotNull(dataAccessModule);
      return this;
    }
  }
}
