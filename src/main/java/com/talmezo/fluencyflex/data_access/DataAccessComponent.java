/*
 * Declares the accessors through which callers obtain the data-access managers, contexts and
 * preferences; DaggerDataAccessComponent implements it, caching some results for the component's
 * lifetime and building others on every call. Instances come from
 * DaggerDataAccessComponent.create() or its builder.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.Context;
import android.content.ContextWrapper;

import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.IssueManager;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;

public interface DataAccessComponent {
    ADTDataManager adtDataManager();
    Context applicationContext();
    CapdAlertsSearchManager capdAlertsSearchManager();
    ClientFacilitiesManager clientFacilityManager();
    ContextWrapper contextWrapper();
    DiagnosticsManager diagnosticsManager();
    DocumentManager documentManager();
    /**
     * In the generated implementation each call yields a new DocumentUpdater.
     */
    DocumentUpdater documentUpdater();
    DeficiencyReportManager getDeficiencyReportManager();
    IssueManager getIssueManager();
    LocalStorageLocationProvider getLocalStorageLocationProvider();
    LoginManager loginManager();
    NormalsManager normalsManager();
    PatientManager patientManager();
    PreferenceManager preferenceManager();
    ProviderSearchManager providerSearchManager();
    ScheduleManager scheduleManager();
    SecuredMessageManager securedMessageManager();
    WorktypesManager worktypeManager();
}
