/*
 * Fills the injected fields of PatientSearchFragment from six providers. injectMembers takes one
 * instance from each provider on every call and assigns them in class-hierarchy order. The
 * permission checker goes in through the base fragment's injector, the four manager fields through
 * the header fragment's injector, and the result adapter through this class's own static helper.
 * The fragment asks for injection in onCreate, before any of its code reads these fields. The
 * static create method builds an injector from the six providers, and the static adapter helper
 * sets that one field directly.
 */
package com.talmezo.fluencyflex.gui.patient;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PatientManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PatientSearchFragment_MembersInjector implements MembersInjector<PatientSearchFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<PatientManager> patientManagerProvider;

  private final Provider<PatientSearchResultAdapter> patientSearchResultAdapterProvider;

  /**
   * Providers are stored instead of instances, so the values are obtained each time injectMembers
   * runs.
   */
  public PatientSearchFragment_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<LoginManager> loginManagerProvider, Provider<PatientManager> patientManagerProvider, Provider<PatientSearchResultAdapter> patientSearchResultAdapterProvider) {  
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.patientManagerProvider = patientManagerProvider;
    this.patientSearchResultAdapterProvider = patientSearchResultAdapterProvider;
  }

  public static MembersInjector<PatientSearchFragment> create(Provider<PermissionChecker> permissionCheckerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<LoginManager> loginManagerProvider, Provider<PatientManager> patientManagerProvider, Provider<PatientSearchResultAdapter> patientSearchResultAdapterProvider) {  
      return new PatientSearchFragment_MembersInjector(permissionCheckerProvider, clientFacilitiesManagerProvider, preferenceManagerProvider, loginManagerProvider, patientManagerProvider, patientSearchResultAdapterProvider);
  }

  @Override
  public void injectMembers(PatientSearchFragment instance) {  
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    PatientSearchHeaderFragment_MembersInjector.injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    PatientSearchHeaderFragment_MembersInjector.injectPreferenceManager(instance, preferenceManagerProvider.get());
    PatientSearchHeaderFragment_MembersInjector.injectLoginManager(instance, loginManagerProvider.get());
    PatientSearchHeaderFragment_MembersInjector.injectPatientManager(instance, patientManagerProvider.get());
    injectPatientSearchResultAdapter(instance, patientSearchResultAdapterProvider.get());
  }

  /**
   * Assigns the field directly, which works only because the fragment's adapter field is
   * package-visible and this class is in the same package.
   */
  public static void injectPatientSearchResultAdapter(PatientSearchFragment instance, PatientSearchResultAdapter patientSearchResultAdapter) {  
    instance.patientSearchResultAdapter = patientSearchResultAdapter;
  }
}
