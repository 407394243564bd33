/*
 * Fills PatientDetailsFragment's injected fields from five providers, one per dependency.
 * injectMembers takes a value from each provider when it runs and assigns it. The permission
 * checker declared by BaseFragment is set first through BaseFragment's own injector, followed by
 * the four fields the fragment declares. The static inject methods write those fields directly,
 * which is why the fields are package-visible and why this class shares the fragment's package.
 */
package com.talmezo.fluencyflex.gui.patient;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.PatientManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PatientDetailsFragment_MembersInjector implements MembersInjector<PatientDetailsFragment> {
  /**
   * Supplies the field inherited from BaseFragment rather than one declared in the fragment.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PatientDetailsListAdapter> patientDetailsListAdapterProvider;

  private final Provider<PatientManager> patientManagerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  /**
   * Only stores the providers; no dependency is obtained until injectMembers runs.
   */
  public PatientDetailsFragment_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider, Provider<PatientDetailsListAdapter> patientDetailsListAdapterProvider, Provider<PatientManager> patientManagerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.patientDetailsListAdapterProvider = patientDetailsListAdapterProvider;
    this.patientManagerProvider = patientManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  /**
   * Static factory that returns the same thing as calling the constructor with these providers.
   */
  public static MembersInjector<PatientDetailsFragment> create(Provider<PermissionChecker> permissionCheckerProvider, Provider<PatientDetailsListAdapter> patientDetailsListAdapterProvider, Provider<PatientManager> patientManagerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider) {
    return new PatientDetailsFragment_MembersInjector(permissionCheckerProvider, patientDetailsListAdapterProvider, patientManagerProvider, clientFacilitiesManagerProvider, preferenceManagerProvider);
  }

  @Override
  public void injectMembers(PatientDetailsFragment instance) {
    // Superclass members are injected before the subclass's own fields.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectPatientDetailsListAdapter(instance, patientDetailsListAdapterProvider.get());
    injectPatientManager(instance, patientManagerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
  }

  /**
   * These static setters let one field be assigned without building a full injector; they assign
   * without any checks.
   */
  public static void injectPatientDetailsListAdapter(PatientDetailsFragment instance, PatientDetailsListAdapter patientDetailsListAdapter) {
    instance.patientDetailsListAdapter = patientDetailsListAdapter;
  }

  public static void injectPatientManager(PatientDetailsFragment instance, PatientManager patientManager) {
    instance.patientManager = patientManager;
  }

  public static void injectClientFacilitiesManager(PatientDetailsFragment instance, ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectPreferenceManager(PatientDetailsFragment instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
