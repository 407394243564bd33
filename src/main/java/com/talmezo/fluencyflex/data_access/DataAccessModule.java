/*
 * Supplies the concrete implementation for each data-access interface, plus the application
 * instance as Context and ContextWrapper. Every manager method constructs a new object per call.
 * The generated component decides which of them are cached, by wrapping their factories in
 * DoubleCheck, and which are rebuilt on each request. The methods are package-private, so the
 * generated factories in this package can call them.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.Context;
import android.content.ContextWrapper;

import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.IssueManager;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProviderImpl;

public class DataAccessModule {

    /**
     * Both context methods return the same FlexApplication instance, typed once as Context and
     * once as ContextWrapper; a null from getMyInstance makes the caller's null check throw.
     */
    Context provideApplicationContext() {
        return FlexApplication.getMyInstance();
    }

    ContextWrapper provideContextWrapper() {
        return FlexApplication.getMyInstance();
    }

    /**
     * The context is passed in by the component, which obtains it from provideApplicationContext
     * and null-checks it first.
     */
    PreferenceManager providePreferenceManager(Context context) {
        return new PreferenceManagerImpl(context);
    }

    LoginManager provideLoginManager() {
        return new LoginManagerImpl();
    }

    HistoricalDocumentsManager provideHistoricalDocumentsManager() {
        return new HistoricalDocumentsManagerImpl();
    }

    DocumentManager provideDocumentManager() {
        return new DocumentManagerImpl();
    }

    ADTDataManager provideADTDataManager() {
        return new ADTDataManagerImpl();
    }

    ScheduleManager provideScheduleManager() {
        return new ScheduleManagerImpl();
    }

    ProviderSearchManager provideProviderSearchManager() {
        return new ProviderSearchManagerImpl();
    }

    CapdAlertsSearchManager provideCapdAlertsSearchManager() {
        return new CapdAlertsSearchManagerImpl();
    }

    LocalStorageLocationProvider provideLocalStorageLocationProvider() {
        return new LocalStorageLocationProviderImpl();
    }

    PatientManager providePatientManager() {
        return new PatientManagerImpl();
    }

    ClientFacilitiesManager provideClientFacilitiesManager() {
        return new ClientFacilitiesManagerImpl();
    }

    WorktypesManager provideWorktypeManager() {
        return new WorktypesManagerImpl();
    }

    SecuredMessageManager securedMessageManager() {
        return new SecuredMessageManagerImpl();
    }

    DiagnosticsManager provideDiagnosticsManager() {
        return new DiagnosticsManagerImpl();
    }

    NormalsManager provideNormalsManager() {
        return new NormalsManagerImpl();
    }

    DeficiencyReportManager  provideDeficiencyReportManager() {
        return new DeficiencyReportManagerImpl();
    }

    /**
     * Named get rather than provide; its generated factory and the component's provider field
     * follow that name.
     */
    IssueManager getIssueManager() {
        return new IssueManager();
    }
}
