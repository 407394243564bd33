/*
 * Tells Dagger which concrete class to use for each data-access interface. Most methods build a
 * new implementation object on every call, because none of them has a scope annotation. The two
 * web-service methods and the user method instead return an object obtained elsewhere. The
 * patient, schedule and document storage methods get the current user from the login manager
 * through the global data-access component. They read that user's AllowLocalStorageOfPHI setting
 * to choose between a full implementation and a NoPHI one. Each factory class that follows holds
 * one instance of this module and calls one of its methods from get().
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManagerImpl;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManagerImpl;
import com.talmezo.fluencyflex.data_access.DeficiencyReportManagerImpl;
import com.talmezo.fluencyflex.data_access.DiagnosticsManagerImpl;
import com.talmezo.fluencyflex.data_access.DocumentManagerImpl;
import com.talmezo.fluencyflex.data_access.LoginManagerImpl;
import com.talmezo.fluencyflex.data_access.NormalsManagerImpl;
import com.talmezo.fluencyflex.data_access.ProviderSearchManager;
import com.talmezo.fluencyflex.data_access.ProviderSearchManagerImpl;
import com.talmezo.fluencyflex.data_access.ScheduleManagerImpl;
import com.talmezo.fluencyflex.data_access.WorktypesManagerImpl;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsManagerForWorkerService;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileDownloader;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileDownloaderImpl;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileTransferValidator;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileTransferValidatorImpl;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileUploader;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileUploaderImpl;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentManagerForWorkerService;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.AuthenticatedWebServiceRequestImpl;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Unauthenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequestImpl;
import com.talmezo.fluencyflex.data_access.local_storage.DeficiencyLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.DeficiencyLocalStorageImpl;
import com.talmezo.fluencyflex.data_access.local_storage.DiagnosticsLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.DiagnosticsLocalStorageImpl;
import com.talmezo.fluencyflex.data_access.local_storage.DocumentLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.DocumentLocalStorageImpl;
import com.talmezo.fluencyflex.data_access.local_storage.DocumentLocalStorageNoPHIImpl;
import com.talmezo.fluencyflex.data_access.local_storage.LoginPersonaLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.LoginPersonaLocalStorageImpl;
import com.talmezo.fluencyflex.data_access.local_storage.NormalLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.NormalLocalStorageImpl;
import com.talmezo.fluencyflex.data_access.local_storage.PatientLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.PatientLocalStorageImpl;
import com.talmezo.fluencyflex.data_access.local_storage.PatientLocalStorageNoPHIImpl;
import com.talmezo.fluencyflex.data_access.local_storage.ScheduleLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.ScheduleLocalStorageImpl;
import com.talmezo.fluencyflex.data_access.local_storage.ScheduleLocalStorageNoPHIImpl;
import com.talmezo.fluencyflex.data_access.local_storage.SecuredMessageLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.SecuredMessageLocalStorageImpl;
import com.talmezo.fluencyflex.data_access.local_storage.UserLocalStorage;
import com.talmezo.fluencyflex.data_access.local_storage.UserLocalStorageImpl;

import dagger.Module;
import dagger.Provides;

/**
 * The provide methods are reached only through Dagger factories, such as the ones below, so no
 * source code calls them directly.
 */
@Module
@SuppressWarnings("unused")
public class InternalDataAccessModule {

    @Provides
    InternalWorktypesManager provideInternalWorktypesManager() {
        return new WorktypesManagerImpl();
    }

    @Provides
    InternalScheduleManager provideInternalScheduleManager() {
        return new ScheduleManagerImpl();
    }

    @Provides
    InternalClientFacilitiesManager provideInternalClientFacilitiesManager() {
        return new ClientFacilitiesManagerImpl();
    }

    @Provides
    ProviderSearchManager provideProviderSearchManager() {
        return new ProviderSearchManagerImpl();
    }

    @Provides
    CapdAlertsSearchManager provideCapdAlertsSearchManager() {
        return new CapdAlertsSearchManagerImpl();
    }

    @Provides
    InternalNormalsManager provideInternalNormalManager() {
        return new NormalsManagerImpl();
    }

    /**
     * DocumentManagerImpl also backs DocumentManagerForWorkerService further down; each binding
     * builds its own object, so no instance state is shared between the two.
     */
    @Provides
    InternalDocumentManager provideInternalDocumentManager() {
        return new DocumentManagerImpl();
    }

    @Provides
    InternalDeficiencyManager provideInternalDeficiencyManager() {
        return new DeficiencyReportManagerImpl();
    }

    /**
     * DiagnosticsManagerImpl also backs DiagnosticsManagerForWorkerService further down; the two
     * bindings produce separate objects on every provision.
     */
    @Provides
    InternalDiagnosticsManager provideInternalDiagnosticsManager() {
        return new DiagnosticsManagerImpl();
    }

    @Provides
    InternalLoginManager provideInternalLoginManager() {
        return new LoginManagerImpl();
    }

    /**
     * Picks the storage class from the current user's AllowLocalStorageOfPHI setting. A setting
     * value of false returns PatientLocalStorageNoPHIImpl; a value of TRUE returns
     * PatientLocalStorageImpl.
     */
    @Provides
    PatientLocalStorage providePatientLocalStorage() {
        // The user is read at provision time, so the class chosen stays with the returned object;
        // a later login or a changed setting affects only later provisions.
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if(user != null && user.getSettings() != null) {
            UserSetting userSetting = user.getSettings().get("AllowLocalStorageOfPHI");
            // Boolean.valueOf is true only for the text true in any letter case. A value such as
            // no or 0 therefore counts as false and selects the NoPHI class.
            if(userSetting != null && userSetting.getValue() != null && !Boolean.valueOf(userSetting.getValue())) {
                return new PatientLocalStorageNoPHIImpl();
            }
        }
        // This is the default path. It covers no logged-in user, a null settings map, a missing
        // key, a null value, or a value that reads as true.
        return new PatientLocalStorageImpl();
    }

    /**
     * Follows the same PHI rule as providePatientLocalStorage: only a present, non-null setting
     * that does not read as true switches to ScheduleLocalStorageNoPHIImpl.
     */
    @Provides
    ScheduleLocalStorage provideScheduleLocalStorage() {
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if(user != null && user.getSettings() != null) {
            UserSetting userSetting = user.getSettings().get("AllowLocalStorageOfPHI");
            if(userSetting != null && userSetting.getValue() != null && !Boolean.valueOf(userSetting.getValue())) {
                return new ScheduleLocalStorageNoPHIImpl();
            }
        }
        return new ScheduleLocalStorageImpl();
    }

    @Provides
    NormalLocalStorage provideNormalLocalStorage() {
        return new NormalLocalStorageImpl();
    }

    /**
     * Follows the same PHI rule for documents: a setting value of no gives
     * DocumentLocalStorageNoPHIImpl, while a missing user or setting gives
     * DocumentLocalStorageImpl.
     */
    @Provides
    DocumentLocalStorage provideDocumentLocalStorage() {
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        if(user != null && user.getSettings() != null) {
            UserSetting userSetting = user.getSettings().get("AllowLocalStorageOfPHI");
            if(userSetting != null && userSetting.getValue() != null && !Boolean.valueOf(userSetting.getValue())) {
                return new DocumentLocalStorageNoPHIImpl();
            }
        }
        return new DocumentLocalStorageImpl();
    }

    /**
     * Unlike patient, schedule and document storage, this method has no setting that selects a
     * different class; it always returns DeficiencyLocalStorageImpl.
     */
    @Provides
    DeficiencyLocalStorage provideDeficiencyLocalStorage() {
        DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        return new DeficiencyLocalStorageImpl();
    }

    @Provides
    DiagnosticsLocalStorage provideDiagnosticsLocalStorage() {
        return new DiagnosticsLocalStorageImpl();
    }

    @Provides
    UserLocalStorage provideUserLocalStorage() {
        return new UserLocalStorageImpl();
    }

    @Provides
    LoginPersonaLocalStorage provideLoginPersonaLocalStorage() {
        return new LoginPersonaLocalStorageImpl();
    }

    @Authenticated
    @Provides
    WebServiceRequest provideAuthenticatedWebServiceRequest(AuthenticatedWebServiceRequestImpl webServiceRequest) {
        return webServiceRequest;
    }

    @Unauthenticated
    @Provides
    WebServiceRequest provideUnauthenticatedWebServiceRequest(WebServiceRequestImpl webServiceRequest) {
        return webServiceRequest;
    }

    @Provides
    User provideUser() {
        return DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
    }

    @Provides
    SecuredMessageLocalStorage provideSecuredMessageLocalStorage() {
        return new SecuredMessageLocalStorageImpl();
    }

    @Provides
    DiagnosticsManagerForWorkerService provideDiagnosticsManagerForWorkerService() {
        return new DiagnosticsManagerImpl();
    }

    @Provides
    DocumentManagerForWorkerService provideDocumentManagerForWorkerService() {
        return new DocumentManagerImpl();
    }

    @Provides
    DocumentFileTransferValidator provideDocumentFileTransferValidator() {
        return new DocumentFileTransferValidatorImpl();
    }

    @Provides
    DocumentFileDownloader provideDocumentFileDownloader() {
        return new DocumentFileDownloaderImpl();
    }

    @Provides
    DocumentFileUploader provideDocumentFileUploader() {
        return new DocumentFileUploaderImpl();
    }
}
