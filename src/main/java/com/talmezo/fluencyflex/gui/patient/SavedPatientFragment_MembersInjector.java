/*
 * Dagger members injector for SavedPatientFragment. injectMembers fills six dependencies: the
 * permission checker through BaseFragment_MembersInjector, four data managers through the static
 * methods of PatientSearchHeaderFragment_MembersInjector, which accept this fragment as their
 * instance, and the saved-patients list adapter through this class's own static method. Each
 * provider is asked again on every injectMembers call.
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

public final class SavedPatientFragment_MembersInjector implements MembersInjector<SavedPatientFragment> {
  /**
   * One provider per dependency, stored in the same order as the constructor and create
   * parameters.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;
  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;
  private final Provider<PreferenceManager> preferenceManagerProvider;
  private final Provider<LoginManager> loginManagerProvider;
  private final Provider<PatientManager> patientManagerProvider;
  private final Provider<SavedPatientsListAdapter> savedPatientsListAdapterProvider;

  public SavedPatientFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<PatientManager> patientManagerProvider,
      Provider<SavedPatientsListAdapter> savedPatientsListAdapterProvider) {  
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.patientManagerProvider = patientManagerProvider;
    this.savedPatientsListAdapterProvider = savedPatientsListAdapterProvider;
  }

  public static MembersInjector<SavedPatientFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<PatientManager> patientManagerProvider,
      Provider<SavedPatientsListAdapter> savedPatientsListAdapterProvider) {  
      return new SavedPatientFragment_MembersInjector(permissionCheckerProvider, clientFacilitiesManagerProvider, preferenceManagerProvider, loginManagerProvider, patientManagerProvider, savedPatientsListAdapterProvider);
  }

  @Override
  public void injectMembers(SavedPatientFragment instance) {  
    // Fields reached through BaseFragment's injector are set first, then those through
    // PatientSearchHeaderFragment's, and last the fragment's own adapter field.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    PatientSearchHeaderFragment_MembersInjector.injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    PatientSearchHeaderFragment_MembersInjector.injectPreferenceManager(instance, preferenceManagerProvider.get());
    PatientSearchHeaderFragment_MembersInjector.injectLoginManager(instance, loginManagerProvider.get());
    PatientSearchHeaderFragment_MembersInjector.injectPatientManager(instance, patientManagerProvider.get());
    injectSavedPatientsListAdapter(instance, savedPatientsListAdapterProvider.get());
  }

  /**
   * Sets the fragment's package-visible adapter field directly with a given instance, without a
   * provider.
   */
  public static void injectSavedPatientsListAdapter(SavedPatientFragment instance, SavedPatientsListAdapter savedPatientsListAdapter) {  
    instance.savedPatientsListAdapter = savedPatientsListAdapter;
  }
}
