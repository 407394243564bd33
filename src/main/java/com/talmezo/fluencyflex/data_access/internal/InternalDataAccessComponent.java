/*
 * Gathers, behind no-argument accessors, the web-service clients, local stores and internal
 * managers that data-access code needs. Callers reach it through
 * InternalDependencyInjectionDelegate.getInternalDataAccessComponent() and chain straight into one
 * accessor per use. WorktypesManagerImpl, for example, uses the worktypes service, user storage,
 * document manager and normals manager. Accessor names mix get-prefixed and bare forms, so callers
 * must use each name exactly as declared.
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
import com.talmezo.fluencyflex.data_access.internal.web_services.AppointmentDoneExternallyService;
import com.talmezo.fluencyflex.data_access.internal.web_services.CapdAlertsSearchService;
import com.talmezo.fluencyflex.data_access.internal.web_services.ChangePasswordService;
import com.talmezo.fluencyflex.data_access.internal.web_services.CompleteDiagnosticReportService;
import com.talmezo.fluencyflex.data_access.internal.web_services.CreateJobService;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexLoginService;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexLogoutService;
import com.talmezo.fluencyflex.data_access.internal.web_services.FlexMhaLoginService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetClientFacilitiesService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetDeficiencySummary;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetDelegateInboxService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetFormattedDocumentDetailsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetFormattedDocumentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetHandoffReportListService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetHandoffReportRequestService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetInboxService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetJobDeficiencies;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetJobService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPatientsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetPreferredHeadingsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetScheduleService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetSettingsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetStandardContentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetStandardsListService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypeDeficiencies;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetWorktypesService;
import com.talmezo.fluencyflex.data_access.internal.web_services.HistoricalDocumentsSearchService;
import com.talmezo.fluencyflex.data_access.internal.web_services.InitiateDiagnosticReportService;
import com.talmezo.fluencyflex.data_access.internal.web_services.PatientSearchService;
import com.talmezo.fluencyflex.data_access.internal.web_services.PreReturnDocumentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.ProviderSearchService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RegisterDeviceService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RemovePatientsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RetrieveADTDataService;
import com.talmezo.fluencyflex.data_access.internal.web_services.RetrieveHistoricalDocService;
import com.talmezo.fluencyflex.data_access.internal.web_services.ReturnDocumentService;
import com.talmezo.fluencyflex.data_access.internal.web_services.SearchJobService;
import com.talmezo.fluencyflex.data_access.internal.web_services.SetSettingsService;
import com.talmezo.fluencyflex.data_access.internal.web_services.UnsignDocumentService;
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

/**
 * This class serves as a wrapper to all the data access components
 * The top level data access components can be obtained from here and used.
 *
 */
public interface InternalDataAccessComponent {


    /**
     * Accessors typed from the web_services package return remote-call clients.
     * ProviderSearchManager and CapdAlertsSearchManager are higher-level managers mixed in among
     * them.
     */
    CapdAlertsSearchService capdAlertsSearchService();

    ProviderSearchManager providerSearchManager();

    ProviderSearchService providerSearchService();

    RegisterDeviceService registerDeviceService();

    PatientSearchService getPatientSearchService();

    GetInboxService getInboxService();

    GetDelegateInboxService getDelegateInboxService();

    GetDeficiencySummary getDeficiencySummary();

    GetJobDeficiencies getJobDeficiencies();

    GetWorktypeDeficiencies getWorktypeDeficiencies();

    GetJobService getJobService();

    GetPatientsService getPatientsService();

    AddPatientsService addPatientsService();

    RemovePatientsService removePatientsService();

    CreateJobService getCreateJobService();

    GetFormattedDocumentService getFormattedDocumentService();

    GetFormattedDocumentDetailsService getFormattedDocumentDetailsService();

    RetrieveHistoricalDocService retrieveHistoricalDocService();

    /**
     * Returns the manager type, unlike capdAlertsSearchService at the top, which returns the
     * web-service type.
     */
    CapdAlertsSearchManager capdAlertsSearchManager();

    GetSettingsService getGetSettingsService();

    SetSettingsService getSetSettingsService();

    GetClientFacilitiesService getGetClientFacilitiesService();

    /**
     * Used by WorktypesManagerImpl.getWorktypes on a cache miss or a forced refresh.
     * invokeGetWorktypes takes a client facility id and may return null, which there yields an
     * empty list that is not cached.
     */
    GetWorktypesService getGetWorktypesService();

    FlexLoginService getFlexLoginService();

    FlexMhaLoginService getFlexMhaLoginService();

    FlexLogoutService getFlexLogoutService();

    ChangePasswordService getChangePasswordService();

    /**
     * Raw ADT web service; AdtDataFetcher reaches ADT data through the public data access
     * component's adtDataManager() instead.
     */
    RetrieveADTDataService getRetrieveADTDataService();

    GetScheduleService getScheduleService();

    /**
     * Called once per worktype by WorktypeEnricher, which sorts the returned list in place, so
     * that list must be non-null and modifiable.
     */
    GetPreferredHeadingsService getPreferredHeadingsService();

    GetHandoffReportRequestService getHandOffReportRequest();

    GetHandoffReportListService getHandoffReportListService();

    CompleteDiagnosticReportService completeDiagnosticReportService();

    HistoricalDocumentsSearchService historicalDocumentSearchService();

    InitiateDiagnosticReportService initiateDiagnosticReportService();

    SearchJobService getSearchJobService();

    AppointmentDoneExternallyService getAppointmentDoneExternallyService();

    /**
     * Local-storage accessors from the local_storage package start here, interleaved with
     * services, and continue below.
     */
    DocumentLocalStorage documentLocalStorage();

    ReturnDocumentService getReturnDocumentService();

    PreReturnDocumentService getPreReturnDocumentService();

    UnsignDocumentService getUnsignDocumentService();

    LoginPersonaLocalStorage loginPersonaLocalStorage();

    DeficiencyLocalStorage deficiencyLocalStorage();

    /**
     * WorktypesManagerImpl saves and reloads its whole facility-to-worktypes map through this
     * store, passing a Gson type so the generic map can be rebuilt.
     */
    UserLocalStorage userLocalStorage();

    ScheduleLocalStorage scheduleLocalStorage();

    DiagnosticsLocalStorage diagnosticsLocalStorage();

    PatientLocalStorage patientLocalStorage();

    NormalLocalStorage normalLocalStorage();

    FFTOauthTokenExchangeRequest getFFTOauthTokenExchangeRequest();

    SecuredMessageLocalStorage securedMessageLocalStorage();

    //////////////////////////////////////////Internal///////////////////////////////////////////////


    InternalDocumentManager internalDocumentManager();

    InternalDeficiencyManager internalDeficiencyManager();

    InternalDiagnosticsManager internalDiagnosticsManager();

    /**
     * Worker-service diagnostics helper, separate from internalDiagnosticsManager just above.
     */
    DiagnosticsManagerForWorkerService diagnosticsManagerForWorkerService();

    /**
     * WorktypesManagerImpl implements this type, which declares loadWorktypesOnLogin for restoring
     * the worktype cache from userLocalStorage.
     */
    InternalWorktypesManager internalWorktypesManager();

    /**
     * Returns the manager whose one declared method, loadClientFacilitiesOnLogin, loads facilities
     * at login.
     */
    InternalClientFacilitiesManager internalClientFacilitiesManager();

    InternalScheduleManager internalScheduleManager();

    InternalLoginManager internalLoginManager();

    /**
     * The standards services are web_services types placed below the banner, so an accessor's
     * position does not show its kind.
     */
    GetStandardsListService getStandardsListService();

    GetStandardContentService getStandardContentService();

    /**
     * WorktypesManagerImpl.loadNormals passes the facility and worktype list unchanged to
     * loadNormalsForWorktypes on this manager.
     */
    InternalNormalsManager getInternalNormalsManager();

    DocumentManagerForWorkerService getDocumentManagerForWorkerService();

    /**
     * The validator here, with the uploader and downloader after it, comes from the
     * services.document package, alongside the worker-service document manager above.
     */
    DocumentFileTransferValidator getDocumentFileTransferValidator();

    DocumentFileUploader getDocumentFileUploader();

    DocumentFileDownloader getDocumentFileDownloader();

}
