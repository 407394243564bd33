/*
 * Builds and hands out the internal data-access objects (managers, local storages, file helpers
 * and web-service clients), using Dagger's runtime helpers over one InternalDataAccessModule that
 * supplies every concrete object. Managers and several storages are wrapped once in initialize as
 * DoubleCheck providers, so each is built lazily on its first request and then shared for the life
 * of the component. The other storages and file helpers ask the module again on every request.
 * Every web-service accessor constructs a new service and then sets its request object,
 * authenticated or unauthenticated, through that service's member injector. The Builder has to
 * finish first, because initialize copies its module before any accessor can read it.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.ProviderSearchManager;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsManagerForWorkerService;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileDownloader;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileTransferValidator;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileUploader;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentManagerForWorkerService;
import com.talmezo.fluencyflex.data_access.internal.web_services.AddPatientsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.AddPatientsService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.AddPatientsService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.AppointmentDoneExternallyService;
import com.talmezo.fluencyflex.data_access.internal.web_services.AppointmentDoneExternallyService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.AppointmentDoneExternallyService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.CapdAlertsSearchService;
import com.talmezo.fluencyflex.data_access.internal.web_services.CapdAlertsSearchService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.ChangePasswordService;
import com.talmezo.fluencyflex.data_access.internal.web_services.ChangePasswordService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.ChangePasswordService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.CompleteDiagnosticReportService;
import com.talmezo.fluencyflex.data_access.internal.web_services.CompleteDiagnosticReportService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.CompleteDiagnosticReportService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.CreateJobService;
import com.talmezo.fluencyflex.data_access.internal.web_services.CreateJobService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.CreateJobService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexLoginService;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexLoginService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexLoginService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexLogoutService;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexLogoutService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexLogoutService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexMhaLoginService;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexMhaLoginService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexMhaLoginService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetClientFacilitiesService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetClientFacilitiesService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetClientFacilitiesService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetDeficiencySummary;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetDeficiencySummary_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetDeficiencySummary_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetDelegateInboxService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetDelegateInboxService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetDelegateInboxService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetFormattedDocumentDetailsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetFormattedDocumentDetailsService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetFormattedDocumentDetailsService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetFormattedDocumentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetFormattedDocumentService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetFormattedDocumentService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetHandoffReportListService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetHandoffReportListService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetHandoffReportListService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetHandoffReportRequestService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetHandoffReportRequestService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetHandoffReportRequestService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetInboxService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetInboxService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetInboxService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetJobDeficiencies;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetJobDeficiencies_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetJobDeficiencies_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetJobService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetJobService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetJobService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPatientsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPatientsService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPatientsService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPreferredHeadingsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPreferredHeadingsService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPreferredHeadingsService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetScheduleService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetScheduleService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetScheduleService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetSettingsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetSettingsService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetSettingsService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetStandardContentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetStandardContentService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetStandardContentService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetStandardsListService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetStandardsListService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetStandardsListService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypeDeficiencies;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypeDeficiencies_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypeDeficiencies_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypesService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypesService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypesService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.HistoricalDocumentsSearchService;
import com.talmezo.fluencyflex.data_access.internal.web_services.HistoricalDocumentsSearchService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.HistoricalDocumentsSearchService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.InitiateDiagnosticReportService;
import com.talmezo.fluencyflex.data_access.internal.web_services.InitiateDiagnosticReportService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.InitiateDiagnosticReportService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.PatientSearchService;
import com.talmezo.fluencyflex.data_access.internal.web_services.PatientSearchService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.PatientSearchService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.PreReturnDocumentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.PreReturnDocumentService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.PreReturnDocumentService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.ProviderSearchService;
import com.talmezo.fluencyflex.data_access.internal.web_services.ProviderSearchService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.ProviderSearchService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.RegisterDeviceService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RegisterDeviceService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.RegisterDeviceService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.RemovePatientsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RemovePatientsService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.RemovePatientsService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.RetrieveADTDataService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RetrieveADTDataService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.RetrieveADTDataService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.RetrieveHistoricalDocService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RetrieveHistoricalDocService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.RetrieveHistoricalDocService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.ReturnDocumentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.ReturnDocumentService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.ReturnDocumentService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.SearchJobService;
import com.talmezo.fluencyflex.data_access.internal.web_services.SearchJobService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.SearchJobService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.SetSettingsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.SetSettingsService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.SetSettingsService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.UnsignDocumentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.UnsignDocumentService_Factory;
import com.talmezo.fluencyflex.data_access.internal.web_services.UnsignDocumentService_MembersInjector;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.AuthenticatedWebServiceRequestImpl;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequestImpl;
import com.talmezo.fluencyflex.data_access.local_storage.DeficiencyLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.DiagnosticsLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.DocumentLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.LoginPersonaLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.NormalLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.PatientLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.ScheduleLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.SecuredMessageLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.UserLocalStorage;
import com.talmezo.fluencyflex.openId.FFTOauthTokenExchangeRequest;
import com.talmezo.fluencyflex.openId.FFTOauthTokenExchangeRequest_Factory;
import com.talmezo.fluencyflex.openId.FFTOauthTokenExchangeRequest_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements InternalDataAccessComponent by delegating every accessor to the single module held in
 * internalDataAccessModule. The constructor is private, so instances come only from Builder.build
 * or create. Each component owns its own set of cached providers, which means two components built
 * separately never share their cached managers or storages.
 */
public final class DaggerInternalDataAccessComponent implements InternalDataAccessComponent {
  /**
   * Cached provider behind getDocumentManagerForWorkerService. The first get() asks the module for
   * the manager, and every later get() returns that same object.
   */
  private Provider<DocumentManagerForWorkerService>
      provideDocumentManagerForWorkerServiceProvider;

  /**
   * Backs scheduleLocalStorage(), so every caller of that accessor sees one storage object.
   * patientLocalStorage() differs: it asks the module on each call.
   */
  private Provider<ScheduleLocalStorage> provideScheduleLocalStorageProvider;

  /**
   * Cached deficiency storage. Because it is wrapped in DoubleCheck, the module's provide method
   * for it runs at most once per component.
   */
  private Provider<DeficiencyLocalStorage> provideDeficiencyLocalStorageProvider;

  /**
   * Cached secured-message storage, read only by securedMessageLocalStorage(). It is built on the
   * first call to that accessor, not when the component is created.
   */
  private Provider<SecuredMessageLocalStorage>
      provideSecuredMessageLocalStorageProvider;

  /**
   * Shared document manager returned by internalDocumentManager(). Callers that hold it and
   * callers that fetch it again see the same object.
   */
  private Provider<InternalDocumentManager> provideInternalDocumentManagerProvider;

  /**
   * Shared login manager. Any state it keeps is visible to every caller of internalLoginManager()
   * on this component.
   */
  private Provider<InternalLoginManager> provideInternalLoginManagerProvider;

  /**
   * Shared schedule manager, created on first use and kept until the component is discarded.
   */
  private Provider<InternalScheduleManager> provideInternalScheduleManagerProvider;

  /**
   * Shared deficiency manager. It is a separate cached object from the deficiency storage above,
   * even though both come from the same module.
   */
  private Provider<InternalDeficiencyManager> provideInternalDeficiencyManagerProvider;

  /**
   * Cached provider-search manager. The ProviderSearchService returned by providerSearchService()
   * is not cached and is a different object.
   */
  private Provider<ProviderSearchManager> provideProviderSearchManagerProvider;

  /**
   * Cached alerts-search manager. It is unrelated to capdAlertsSearchService(), which builds a new
   * service on every call.
   */
  private Provider<CapdAlertsSearchManager> provideCapdAlertsSearchManagerProvider;

  /**
   * Cached diagnostics storage, returned by diagnosticsLocalStorage().
   */
  private Provider<DiagnosticsLocalStorage> provideDiagnosticsLocalStorageProvider;

  /**
   * Cached diagnostics manager for the worker service, built by the module on the first get().
   */
  private Provider<DiagnosticsManagerForWorkerService>
      provideDiagnosticsManagerForWorkerServiceProvider;

  /**
   * Cached diagnostics manager returned by internalDiagnosticsManager(). It is distinct from the
   * worker-service diagnostics manager above.
   */
  private Provider<InternalDiagnosticsManager> provideInternalDiagnosticsManagerProvider;

  /**
   * The module that the uncached accessors and all the inject helpers call directly. It is never
   * null once the component exists, because build() supplies a default and the Builder setter
   * rejects null.
   */
  private InternalDataAccessModule internalDataAccessModule;

  /**
   * Backs getInternalNormalsManager(). The field and factory use the singular Normal while the
   * accessor uses Normals; both refer to this one provider.
   */
  private Provider<InternalNormalsManager> provideInternalNormalManagerProvider;

  /**
   * Cached normal storage returned by normalLocalStorage().
   */
  private Provider<NormalLocalStorage> provideNormalLocalStorageProvider;

  /**
   * Returns a fresh Builder. Call internalDataAccessModule(...) on it to supply a configured
   * module; if none is set, build() falls back to a default-constructed one.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for a component over a default InternalDataAccessModule. It behaves the same as
   * builder().build() with no module set, and each call yields a new component with its own cached
   * objects.
   */
  public static InternalDataAccessComponent create() {
    return new Builder().build();
  }

  /**
   * Called once, from the constructor. Each factory receives only the module, so no provider here
   * depends on another and their order does not affect the result. Nothing is constructed yet,
   * because DoubleCheck delays each module call until that provider's first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Stored first because the uncached accessors and inject helpers read this field. The
    // providers below capture builder.internalDataAccessModule directly, which is the same object.
    this.internalDataAccessModule = builder.internalDataAccessModule;
    // DoubleCheck.provider wraps the factory so that the first get() calls the module under a lock
    // and caches the result. Later calls return the cached object without touching the module,
    // even when they come from several threads.
    this.provideDocumentManagerForWorkerServiceProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideDocumentManagerForWorkerServiceFactory.create(
                builder.internalDataAccessModule));
    // Same caching pattern as above. If the module's schedule storage method throws, the exception
    // comes out of the first scheduleLocalStorage() call, not out of component creation.
    this.provideScheduleLocalStorageProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideScheduleLocalStorageFactory.create(
                builder.internalDataAccessModule));
    this.provideDeficiencyLocalStorageProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideDeficiencyLocalStorageFactory.create(
                builder.internalDataAccessModule));
    this.provideSecuredMessageLocalStorageProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideSecuredMessageLocalStorageFactory.create(
                builder.internalDataAccessModule));
    // Each manager gets its own DoubleCheck wrapper, so getting one manager never triggers
    // construction of another through this class.
    this.provideInternalDocumentManagerProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideInternalDocumentManagerFactory.create(
                builder.internalDataAccessModule));
    this.provideInternalLoginManagerProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideInternalLoginManagerFactory.create(
                builder.internalDataAccessModule));
    this.provideInternalScheduleManagerProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideInternalScheduleManagerFactory.create(
                builder.internalDataAccessModule));
    this.provideInternalDeficiencyManagerProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideInternalDeficiencyManagerFactory.create(
                builder.internalDataAccessModule));
    this.provideProviderSearchManagerProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideProviderSearchManagerFactory.create(
                builder.internalDataAccessModule));
    this.provideCapdAlertsSearchManagerProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideCapdAlertsSearchManagerFactory.create(
                builder.internalDataAccessModule));
    this.provideDiagnosticsLocalStorageProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideDiagnosticsLocalStorageFactory.create(
                builder.internalDataAccessModule));
    this.provideDiagnosticsManagerForWorkerServiceProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideDiagnosticsManagerForWorkerServiceFactory.create(
                builder.internalDataAccessModule));
    this.provideInternalDiagnosticsManagerProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideInternalDiagnosticsManagerFactory.create(
                builder.internalDataAccessModule));
    // This provider is later read by getInternalNormalsManager(). Renaming the factory or the
    // field means updating that accessor as well.
    this.provideInternalNormalManagerProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideInternalNormalManagerFactory.create(
                builder.internalDataAccessModule));
    // Last cached provider. After initialize returns, every provider field is non-null, so the
    // accessors that call get() cannot hit a null field.
    this.provideNormalLocalStorageProvider =
        DoubleCheck.provider(
            InternalDataAccessModule_ProvideNormalLocalStorageFactory.create(
                builder.internalDataAccessModule));
  }

  /**
   * Creates a new AddPatientsService on every call, never shared. The factory builds it, then
   * injectAddPatientsService sets its authenticated request before the service is returned, so
   * callers never see it without one.
   */
  @Override
  public AddPatientsService addPatientsService() {
    return injectAddPatientsService(AddPatientsService_Factory.newAddPatientsService());
  }

  /**
   * Returns the cached manager, the same object on every call for this component.
   */
  @Override
  public CapdAlertsSearchManager capdAlertsSearchManager() {
    return provideCapdAlertsSearchManagerProvider.get();
  }

  /**
   * The factory result is returned as it is: no inject helper runs, so this service receives no
   * web-service request from the module, unlike the other services here.
   */
  @Override
  public CapdAlertsSearchService capdAlertsSearchService() {
    return CapdAlertsSearchService_Factory.newCapdAlertsSearchService();
  }

  /**
   * A new diagnostic-report service per call, given an authenticated request. It shares nothing
   * with initiateDiagnosticReportService().
   */
  @Override
  public CompleteDiagnosticReportService completeDiagnosticReportService() {
    return injectCompleteDiagnosticReportService(
        CompleteDiagnosticReportService_Factory.newCompleteDiagnosticReportService());
  }

  /**
   * Cached: the first call builds the storage through the module, and later calls return that same
   * storage.
   */
  @Override
  public DeficiencyLocalStorage deficiencyLocalStorage() {
    return provideDeficiencyLocalStorageProvider.get();
  }

  /**
   * Cached diagnostics storage; repeated calls return one object.
   */
  @Override
  public DiagnosticsLocalStorage diagnosticsLocalStorage() {
    return provideDiagnosticsLocalStorageProvider.get();
  }

  /**
   * Cached manager; the module builds it only on the first call.
   */
  @Override
  public DiagnosticsManagerForWorkerService diagnosticsManagerForWorkerService() {
    return provideDiagnosticsManagerForWorkerServiceProvider.get();
  }

  /**
   * Not cached. The module is called on every request, so whether callers share one storage
   * depends on provideDocumentLocalStorage. A null from it throws NullPointerException with the
   * message shown instead of returning null.
   */
  @Override
  public DocumentLocalStorage documentLocalStorage() {
    return Preconditions.checkNotNull(
        internalDataAccessModule.provideDocumentLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * New service per call, with an authenticated request injected after construction.
   */
  @Override
  public AppointmentDoneExternallyService getAppointmentDoneExternallyService() {
    return injectAppointmentDoneExternallyService(
        AppointmentDoneExternallyService_Factory.newAppointmentDoneExternallyService());
  }

  /**
   * Resolves the user from the module first and checks it, so a null user throws before the
   * service exists. The service is then built around that user and given an unauthenticated
   * WebServiceRequestImpl-based request, not the authenticated one.
   */
  @Override
  public ChangePasswordService getChangePasswordService() {
    return injectChangePasswordService(
        ChangePasswordService_Factory.newChangePasswordService(
            Preconditions.checkNotNull(
                internalDataAccessModule.provideUser(),
                "Cannot return null from a non-@Nullable @Provides method")));
  }

  /**
   * New job-creation service per call, with an authenticated request.
   */
  @Override
  public CreateJobService getCreateJobService() {
    return injectCreateJobService(CreateJobService_Factory.newCreateJobService());
  }

  /**
   * New deficiency-summary client per call, with an authenticated request.
   */
  @Override
  public GetDeficiencySummary getDeficiencySummary() {
    return injectGetDeficiencySummary(GetDeficiencySummary_Factory.newGetDeficiencySummary());
  }

  /**
   * New delegate-inbox service per call. It is separate from getInboxService(), although both
   * receive an authenticated request the same way.
   */
  @Override
  public GetDelegateInboxService getDelegateInboxService() {
    return injectGetDelegateInboxService(
        GetDelegateInboxService_Factory.newGetDelegateInboxService());
  }

  /**
   * Not cached: the module's downloader method runs on every call, and a null result is turned
   * into a NullPointerException.
   */
  @Override
  public DocumentFileDownloader getDocumentFileDownloader() {
    return Preconditions.checkNotNull(
        internalDataAccessModule.provideDocumentFileDownloader(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Uncached like the downloader; the validator comes straight from the module on each call, with
   * a null check.
   */
  @Override
  public DocumentFileTransferValidator getDocumentFileTransferValidator() {
    return Preconditions.checkNotNull(
        internalDataAccessModule.provideDocumentFileTransferValidator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Uncached uploader from the module. Callers that need one shared uploader must keep the
   * reference themselves unless the module returns the same object each time.
   */
  @Override
  public DocumentFileUploader getDocumentFileUploader() {
    return Preconditions.checkNotNull(
        internalDataAccessModule.provideDocumentFileUploader(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the cached worker-service document manager.
   */
  @Override
  public DocumentManagerForWorkerService getDocumentManagerForWorkerService() {
    return provideDocumentManagerForWorkerServiceProvider.get();
  }

  /**
   * Builds the token-exchange request with no constructor arguments and injects an unauthenticated
   * request, the same kind the login services use.
   */
  @Override
  public FFTOauthTokenExchangeRequest getFFTOauthTokenExchangeRequest() {
    return injectFFTOauthTokenExchangeRequest(FFTOauthTokenExchangeRequest_Factory.newFFTOauthTokenExchangeRequest());
  }

  /**
   * New login service per call with an unauthenticated request, since it runs before any
   * authenticated session can be assumed.
   */
  @Override
  public FlexLoginService getFlexLoginService() {
    return injectFlexLoginService(FlexLoginService_Factory.newFlexLoginService());
  }

  /**
   * Needs the user from the module, checked for null before construction, and then an
   * authenticated request. This differs from getChangePasswordService(), which takes a user as
   * well but uses the unauthenticated request.
   */
  @Override
  public FlexLogoutService getFlexLogoutService() {
    return injectFlexLogoutService(
        FlexLogoutService_Factory.newFlexLogoutService(
            Preconditions.checkNotNull(
                internalDataAccessModule.provideUser(),
                "Cannot return null from a non-@Nullable @Provides method")));
  }

  /**
   * Alternate login service; like getFlexLoginService() it receives the unauthenticated request.
   */
  @Override
  public FlexMhaLoginService getFlexMhaLoginService() {
    return injectFlexMhaLoginService(FlexMhaLoginService_Factory.newFlexMhaLoginService());
  }

  /**
   * New service per call for formatted document details, with an authenticated request.
   */
  @Override
  public GetFormattedDocumentDetailsService getFormattedDocumentDetailsService() {
    return injectGetFormattedDocumentDetailsService(
        GetFormattedDocumentDetailsService_Factory.newGetFormattedDocumentDetailsService());
  }

  /**
   * New formatted-document service per call. Callers that want both the details and the document
   * get two independent objects.
   */
  @Override
  public GetFormattedDocumentService getFormattedDocumentService() {
    return injectGetFormattedDocumentService(
        GetFormattedDocumentService_Factory.newGetFormattedDocumentService());
  }

  /**
   * New client-facilities service per call. The cached manager path differs:
   * internalClientFacilitiesManager() asks the module directly each time.
   */
  @Override
  public GetClientFacilitiesService getGetClientFacilitiesService() {
    return injectGetClientFacilitiesService(
        GetClientFacilitiesService_Factory.newGetClientFacilitiesService());
  }

  /**
   * New settings reader per call, with an authenticated request. SetSettingsService is built by
   * its own accessor.
   */
  @Override
  public GetSettingsService getGetSettingsService() {
    return injectGetSettingsService(GetSettingsService_Factory.newGetSettingsService());
  }

  /**
   * New worktypes service per call, with an authenticated request.
   */
  @Override
  public GetWorktypesService getGetWorktypesService() {
    return injectGetWorktypesService(GetWorktypesService_Factory.newGetWorktypesService());
  }

  /**
   * The accessor name differs from the type; it returns a new GetHandoffReportRequestService with
   * an authenticated request.
   */
  @Override
  public GetHandoffReportRequestService getHandOffReportRequest() {
    return injectGetHandoffReportRequestService(
        GetHandoffReportRequestService_Factory.newGetHandoffReportRequestService());
  }

  /**
   * New handoff-report list service per call, with an authenticated request.
   */
  @Override
  public GetHandoffReportListService getHandoffReportListService() {
    return injectGetHandoffReportListService(
        GetHandoffReportListService_Factory.newGetHandoffReportListService());
  }

  /**
   * New inbox service per call, with an authenticated request.
   */
  @Override
  public GetInboxService getInboxService() {
    return injectGetInboxService(GetInboxService_Factory.newGetInboxService());
  }

  /**
   * Returns the cached normals manager through provideInternalNormalManagerProvider.
   */
  @Override
  public InternalNormalsManager getInternalNormalsManager() {
    return provideInternalNormalManagerProvider.get();
  }

  /**
   * New job-deficiencies client per call, with an authenticated request.
   */
  @Override
  public GetJobDeficiencies getJobDeficiencies() {
    return injectGetJobDeficiencies(GetJobDeficiencies_Factory.newGetJobDeficiencies());
  }

  /**
   * New job service per call, with an authenticated request.
   */
  @Override
  public GetJobService getJobService() {
    return injectGetJobService(GetJobService_Factory.newGetJobService());
  }

  /**
   * New patient-search service per call. Its request is set by injectPatientSearchService.
   */
  @Override
  public PatientSearchService getPatientSearchService() {
    return injectPatientSearchService(PatientSearchService_Factory.newPatientSearchService());
  }

  /**
   * New patient-list service per call, with an authenticated request.
   */
  @Override
  public GetPatientsService getPatientsService() {
    return injectGetPatientsService(GetPatientsService_Factory.newGetPatientsService());
  }

  /**
   * New pre-return service per call. It is a separate object from getReturnDocumentService(), and
   * each gets its own request from the module.
   */
  @Override
  public PreReturnDocumentService getPreReturnDocumentService() {
    return injectPreReturnDocumentService(
        PreReturnDocumentService_Factory.newPreReturnDocumentService());
  }

  /**
   * New preferred-headings service per call, with an authenticated request.
   */
  @Override
  public GetPreferredHeadingsService getPreferredHeadingsService() {
    return injectGetPreferredHeadingsService(
        GetPreferredHeadingsService_Factory.newGetPreferredHeadingsService());
  }

  /**
   * New ADT data service per call, with an authenticated request.
   */
  @Override
  public RetrieveADTDataService getRetrieveADTDataService() {
    return injectRetrieveADTDataService(RetrieveADTDataService_Factory.newRetrieveADTDataService());
  }

  /**
   * New return-document service per call, with an authenticated request.
   */
  @Override
  public ReturnDocumentService getReturnDocumentService() {
    return injectReturnDocumentService(ReturnDocumentService_Factory.newReturnDocumentService());
  }

  /**
   * New schedule web service per call. The cached schedule manager and storage are separate
   * objects.
   */
  @Override
  public GetScheduleService getScheduleService() {
    return injectGetScheduleService(GetScheduleService_Factory.newGetScheduleService());
  }

  /**
   * New job-search service per call. Its injector method carries a different name, as shown in
   * injectSearchJobService.
   */
  @Override
  public SearchJobService getSearchJobService() {
    return injectSearchJobService(SearchJobService_Factory.newSearchJobService());
  }

  /**
   * New settings writer per call, with an authenticated request.
   */
  @Override
  public SetSettingsService getSetSettingsService() {
    return injectSetSettingsService(SetSettingsService_Factory.newSetSettingsService());
  }

  /**
   * New standard-content service per call, with an authenticated request.
   */
  @Override
  public GetStandardContentService getStandardContentService() {
    return injectGetStandardContentService(
        GetStandardContentService_Factory.newGetStandardContentService());
  }

  /**
   * New standards-list service per call, with an authenticated request.
   */
  @Override
  public GetStandardsListService getStandardsListService() {
    return injectGetStandardsListService(
        GetStandardsListService_Factory.newGetStandardsListService());
  }

  /**
   * New unsign service per call. The injector sets the request through injectMWebResourceRequest.
   */
  @Override
  public UnsignDocumentService getUnsignDocumentService() {
    return injectUnsignDocumentService(UnsignDocumentService_Factory.newUnsignDocumentService());
  }

  /**
   * New worktype-deficiencies client per call, with an authenticated request.
   */
  @Override
  public GetWorktypeDeficiencies getWorktypeDeficiencies() {
    return injectGetWorktypeDeficiencies(GetWorktypeDeficiencies_Factory.newGetWorktypeDeficiencies());
  }

  /**
   * New historical-document search service per call. Retrieving a found document uses
   * retrieveHistoricalDocService(), which builds another new service.
   */
  @Override
  public HistoricalDocumentsSearchService historicalDocumentSearchService() {
    return injectHistoricalDocumentsSearchService(
        HistoricalDocumentsSearchService_Factory.newHistoricalDocumentsSearchService());
  }

  /**
   * New initiate-report service per call, with an authenticated request.
   */
  @Override
  public InitiateDiagnosticReportService initiateDiagnosticReportService() {
    return injectInitiateDiagnosticReportService(
        InitiateDiagnosticReportService_Factory.newInitiateDiagnosticReportService());
  }

  /**
   * Not cached: the manager comes from the module on every call, with a null check, unlike the
   * DoubleCheck-backed managers.
   */
  @Override
  public InternalClientFacilitiesManager internalClientFacilitiesManager() {
    return Preconditions.checkNotNull(
        internalDataAccessModule.provideInternalClientFacilitiesManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Cached deficiency manager, shared across calls.
   */
  @Override
  public InternalDeficiencyManager internalDeficiencyManager() {
    return provideInternalDeficiencyManagerProvider.get();
  }

  /**
   * Cached diagnostics manager, shared across calls.
   */
  @Override
  public InternalDiagnosticsManager internalDiagnosticsManager() {
    return provideInternalDiagnosticsManagerProvider.get();
  }

  /**
   * Cached document manager, shared across calls.
   */
  @Override
  public InternalDocumentManager internalDocumentManager() {
    return provideInternalDocumentManagerProvider.get();
  }

  /**
   * Cached login manager, shared across calls.
   */
  @Override
  public InternalLoginManager internalLoginManager() {
    return provideInternalLoginManagerProvider.get();
  }

  /**
   * Cached schedule manager, shared across calls.
   */
  @Override
  public InternalScheduleManager internalScheduleManager() {
    return provideInternalScheduleManagerProvider.get();
  }

  /**
   * Not cached: provideInternalWorktypesManager runs on every call, and its result must be
   * non-null or a NullPointerException is thrown.
   */
  @Override
  public InternalWorktypesManager internalWorktypesManager() {
    return Preconditions.checkNotNull(
        internalDataAccessModule.provideInternalWorktypesManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Uncached login-persona storage straight from the module, with a null check.
   */
  @Override
  public LoginPersonaLocalStorage loginPersonaLocalStorage() {
    return Preconditions.checkNotNull(
        internalDataAccessModule.provideLoginPersonaLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Cached normal storage, shared across calls.
   */
  @Override
  public NormalLocalStorage normalLocalStorage() {
    return provideNormalLocalStorageProvider.get();
  }

  /**
   * Uncached patient storage. Each call asks the module again and rejects a null result.
   */
  @Override
  public PatientLocalStorage patientLocalStorage() {
    return Preconditions.checkNotNull(
        internalDataAccessModule.providePatientLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Cached provider-search manager, shared across calls.
   */
  @Override
  public ProviderSearchManager providerSearchManager() {
    return provideProviderSearchManagerProvider.get();
  }

  /**
   * New provider-search service per call. Its injector uses the injectMWebServiceRequest name.
   */
  @Override
  public ProviderSearchService providerSearchService() {
    return injectProviderSearchService(ProviderSearchService_Factory.newProviderSearchService());
  }

  /**
   * New device-registration service per call, with an authenticated request.
   */
  @Override
  public RegisterDeviceService registerDeviceService() {
    return injectRegisterDeviceService(RegisterDeviceService_Factory.newRegisterDeviceService());
  }

  /**
   * New remove-patients service per call, the counterpart of addPatientsService(); it is likewise
   * given an authenticated request.
   */
  @Override
  public RemovePatientsService removePatientsService() {
    return injectRemovePatientsService(RemovePatientsService_Factory.newRemovePatientsService());
  }

  /**
   * New historical-document retrieval service per call, with an authenticated request.
   */
  @Override
  public RetrieveHistoricalDocService retrieveHistoricalDocService() {
    return injectRetrieveHistoricalDocService(
        RetrieveHistoricalDocService_Factory.newRetrieveHistoricalDocService());
  }

  /**
   * Cached schedule storage, shared across calls.
   */
  @Override
  public ScheduleLocalStorage scheduleLocalStorage() {
    return provideScheduleLocalStorageProvider.get();
  }

  /**
   * Cached secured-message storage, shared across calls.
   */
  @Override
  public SecuredMessageLocalStorage securedMessageLocalStorage() {
    return provideSecuredMessageLocalStorageProvider.get();
  }

  @Override
  public UserLocalStorage userLocalStorage() {
    // Uncached user storage from the module, with a null check on each call.
    return Preconditions.checkNotNull(
        internalDataAccessModule.provideUserLocalStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Makes a new AuthenticatedWebServiceRequestImpl and passes it to the module, which returns the
   * request to use. checkNotNull turns a null from the module into a NullPointerException, so the
   * service never receives null. A new impl is made on each call, so services share a request only
   * if the module returns a shared one.
   */
  private AddPatientsService injectAddPatientsService(AddPatientsService instance) {
    AddPatientsService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Same pattern: a new authenticated impl goes through the module, and the checked result is set
   * on the service, which is then returned.
   */
  private AppointmentDoneExternallyService injectAppointmentDoneExternallyService(
      AppointmentDoneExternallyService instance) {
    AppointmentDoneExternallyService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Uses provideUnauthenticatedWebServiceRequest with a new WebServiceRequestImpl. Switching this
   * to the authenticated path would change the kind of request the password change is sent with.
   */
  private ChangePasswordService injectChangePasswordService(ChangePasswordService instance) {
    ChangePasswordService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideUnauthenticatedWebServiceRequest(
                new WebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Sets the authenticated request on the completion service. Any request configuration has to
   * come from the module method.
   */
  private CompleteDiagnosticReportService injectCompleteDiagnosticReportService(
      CompleteDiagnosticReportService instance) {
    CompleteDiagnosticReportService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for job creation, set before the instance is handed back.
   */
  private CreateJobService injectCreateJobService(CreateJobService instance) {
    CreateJobService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the deficiency-summary client.
   */
  private GetDeficiencySummary injectGetDeficiencySummary(GetDeficiencySummary instance) {
    GetDeficiencySummary_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the delegate inbox.
   */
  private GetDelegateInboxService injectGetDelegateInboxService(
      GetDelegateInboxService instance) {
    GetDelegateInboxService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Unauthenticated path, the same as the login services: a new WebServiceRequestImpl goes through
   * the module and is checked for null.
   */
  private FFTOauthTokenExchangeRequest injectFFTOauthTokenExchangeRequest(FFTOauthTokenExchangeRequest instance) {
    FFTOauthTokenExchangeRequest_MembersInjector.injectWebServiceRequest(
            instance,
            Preconditions.checkNotNull(
                    internalDataAccessModule.provideUnauthenticatedWebServiceRequest(
                            new WebServiceRequestImpl()),
                    "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Unauthenticated request for login. A null from the module throws here, so
   * getFlexLoginService() fails instead of returning a service with no request.
   */
  private FlexLoginService injectFlexLoginService(FlexLoginService instance) {
    FlexLoginService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideUnauthenticatedWebServiceRequest(
                new WebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for logout. Together with the user passed to the constructor, this
   * service holds both.
   */
  private FlexLogoutService injectFlexLogoutService(FlexLogoutService instance) {
    FlexLogoutService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Unauthenticated request, as for the standard login.
   */
  private FlexMhaLoginService injectFlexMhaLoginService(FlexMhaLoginService instance) {
    FlexMhaLoginService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideUnauthenticatedWebServiceRequest(
                new WebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the document-details service.
   */
  private GetFormattedDocumentDetailsService injectGetFormattedDocumentDetailsService(
      GetFormattedDocumentDetailsService instance) {
    GetFormattedDocumentDetailsService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the formatted-document service.
   */
  private GetFormattedDocumentService injectGetFormattedDocumentService(
      GetFormattedDocumentService instance) {
    GetFormattedDocumentService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the client-facilities service.
   */
  private GetClientFacilitiesService injectGetClientFacilitiesService(
      GetClientFacilitiesService instance) {
    GetClientFacilitiesService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for reading settings.
   */
  private GetSettingsService injectGetSettingsService(GetSettingsService instance) {
    GetSettingsService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the worktypes service.
   */
  private GetWorktypesService injectGetWorktypesService(GetWorktypesService instance) {
    GetWorktypesService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the handoff-report request service.
   */
  private GetHandoffReportRequestService injectGetHandoffReportRequestService(
      GetHandoffReportRequestService instance) {
    GetHandoffReportRequestService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the handoff-report list.
   */
  private GetHandoffReportListService injectGetHandoffReportListService(
      GetHandoffReportListService instance) {
    GetHandoffReportListService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the inbox.
   */
  private GetInboxService injectGetInboxService(GetInboxService instance) {
    GetInboxService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the job-deficiencies client.
   */
  private GetJobDeficiencies injectGetJobDeficiencies(GetJobDeficiencies instance) {
    GetJobDeficiencies_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the job service.
   */
  private GetJobService injectGetJobService(GetJobService instance) {
    GetJobService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for patient search.
   */
  private PatientSearchService injectPatientSearchService(PatientSearchService instance) {
    PatientSearchService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the patient list.
   */
  private GetPatientsService injectGetPatientsService(GetPatientsService instance) {
    GetPatientsService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the pre-return step.
   */
  private PreReturnDocumentService injectPreReturnDocumentService(
      PreReturnDocumentService instance) {
    PreReturnDocumentService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for preferred headings.
   */
  private GetPreferredHeadingsService injectGetPreferredHeadingsService(
      GetPreferredHeadingsService instance) {
    GetPreferredHeadingsService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for ADT data retrieval.
   */
  private RetrieveADTDataService injectRetrieveADTDataService(RetrieveADTDataService instance) {
    RetrieveADTDataService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for returning a document.
   */
  private ReturnDocumentService injectReturnDocumentService(ReturnDocumentService instance) {
    ReturnDocumentService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the schedule service.
   */
  private GetScheduleService injectGetScheduleService(GetScheduleService instance) {
    GetScheduleService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * The member injector here is named injectMWebServiceRequest instead of injectWebServiceRequest.
   * It receives the same checked authenticated request as the other services.
   */
  private SearchJobService injectSearchJobService(SearchJobService instance) {
    SearchJobService_MembersInjector.injectMWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for writing settings.
   */
  private SetSettingsService injectSetSettingsService(SetSettingsService instance) {
    SetSettingsService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for standard content.
   */
  private GetStandardContentService injectGetStandardContentService(
      GetStandardContentService instance) {
    GetStandardContentService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the standards list.
   */
  private GetStandardsListService injectGetStandardsListService(
      GetStandardsListService instance) {
    GetStandardsListService_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Sets the authenticated request through injectMWebResourceRequest. The value is built exactly
   * as for the other authenticated services.
   */
  private UnsignDocumentService injectUnsignDocumentService(UnsignDocumentService instance) {
    UnsignDocumentService_MembersInjector.injectMWebResourceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

  /**
   * Authenticated request for the worktype-deficiencies client.
   */
  private GetWorktypeDeficiencies injectGetWorktypeDeficiencies(GetWorktypeDeficiencies instance) {
    GetWorktypeDeficiencies_MembersInjector.injectWebServiceRequest(
        instance,
        Preconditions.checkNotNull(
            internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                new AuthenticatedWebServiceRequestImpl()),
            "Cannot return null from a non-@Nullable @Provides method"));
    return instance;
  }

    /**
     * Authenticated request for historical-document search.
     */
    private HistoricalDocumentsSearchService injectHistoricalDocumentsSearchService(
        HistoricalDocumentsSearchService instance) {
        HistoricalDocumentsSearchService_MembersInjector.injectWebServiceRequest(
            instance,
            Preconditions.checkNotNull(
                internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                    new AuthenticatedWebServiceRequestImpl()),
                "Cannot return null from a non-@Nullable @Provides method"));
        return instance;
    }

    /**
     * Authenticated request for starting a diagnostic report.
     */
    private InitiateDiagnosticReportService injectInitiateDiagnosticReportService(
            InitiateDiagnosticReportService instance) {
        InitiateDiagnosticReportService_MembersInjector.injectWebServiceRequest(
                instance,
                Preconditions.checkNotNull(
                        internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                                new AuthenticatedWebServiceRequestImpl()),
                        "Cannot return null from a non-@Nullable @Provides method"));
        return instance;
    }

    /**
     * Uses the injectMWebServiceRequest injector name, as SearchJobService does, with a checked
     * authenticated request.
     */
    private ProviderSearchService injectProviderSearchService(ProviderSearchService instance) {
        ProviderSearchService_MembersInjector.injectMWebServiceRequest(
            instance,
            Preconditions.checkNotNull(
                internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                    new AuthenticatedWebServiceRequestImpl()),
                "Cannot return null from a non-@Nullable @Provides method"));
        return instance;
    }

    /**
     * Authenticated request for device registration.
     */
    private RegisterDeviceService injectRegisterDeviceService(RegisterDeviceService instance) {
        RegisterDeviceService_MembersInjector.injectWebServiceRequest(
            instance,
            Preconditions.checkNotNull(
                internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                    new AuthenticatedWebServiceRequestImpl()),
                "Cannot return null from a non-@Nullable @Provides method"));
        return instance;
    }

    /**
     * Authenticated request for removing patients.
     */
    private RemovePatientsService injectRemovePatientsService(RemovePatientsService instance) {
        RemovePatientsService_MembersInjector.injectWebServiceRequest(
                instance,
                Preconditions.checkNotNull(
                        internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                                new AuthenticatedWebServiceRequestImpl()),
                        "Cannot return null from a non-@Nullable @Provides method"));
        return instance;
    }

    /**
     * Authenticated request for historical-document retrieval.
     */
    private RetrieveHistoricalDocService injectRetrieveHistoricalDocService(
            RetrieveHistoricalDocService instance) {
        RetrieveHistoricalDocService_MembersInjector.injectWebServiceRequest(
                instance,
                Preconditions.checkNotNull(
                        internalDataAccessModule.provideAuthenticatedWebServiceRequest(
                                new AuthenticatedWebServiceRequestImpl()),
                        "Cannot return null from a non-@Nullable @Provides method"));
        return instance;
    }

  /**
   * Reached only from Builder.build, which has already replaced a missing module with a default.
   * initialize therefore always sees a non-null module.
   */
  private DaggerInternalDataAccessComponent(final Builder builder) {
    initialize(builder);
  }

  /**
   * Collects the single optional module before the component is created. Calling build() more than
   * once makes separate components, each with its own cached objects.
   */
  public static final class Builder {
    /**
     * Null until the setter is called. If it is still null when build() runs, build() stores a
     * default module here, so a later build() on the same Builder reuses that module.
     */
    private InternalDataAccessModule internalDataAccessModule;

    /**
     * Private, so Builders are obtained only through DaggerInternalDataAccessComponent.builder()
     * or indirectly through create().
     */
    private Builder() {}

    /**
     * Supplies a default module if none was set, then constructs the component.
     */
    public InternalDataAccessComponent build() {
      // Without this default, initialize and every module-backed accessor would hit a null module.
      if (internalDataAccessModule == null) {
        this.internalDataAccessModule = new InternalDataAccessModule();
      }
      return new DaggerInternalDataAccessComponent(this);
    }

    /**
     * Rejects null at once with a NullPointerException, so a bad argument fails at the call site
     * instead of later inside build(). Returns this for chaining; if called more than once, the
     * last module set wins.
     */
    public Builder internalDataAccessModule(
        final InternalDataAccessModule internalDataAccessModule) {
      this.internalDataAccessModule = Preconditions.checkNotNull(internalDataAccessModule);
      return this;
    }
  }
}
