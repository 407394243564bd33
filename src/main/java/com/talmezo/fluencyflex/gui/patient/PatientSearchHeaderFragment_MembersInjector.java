/*
 * Injects the fragment's dependencies for Dagger: it holds one Provider per dependency, and
 * injectMembers takes an instance from each and writes it into the matching field of the fragment,
 * starting with the permission checker that BaseFragment declares. create is a plain factory for
 * the injector, and each static inject method sets one field, so it can be used alone.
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

public final class PatientSearchHeaderFragment_MembersInjector implements MembersInjector<PatientSearchHeaderFragment> {
  /**
   * Each provider is asked for a value only when injectMembers runs, once per injected fragment.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<PatientManager> patientManagerProvider;

  public PatientSearchHeaderFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<PatientManager> patientManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.patientManagerProvider = patientManagerProvider;
  }

  public static MembersInjector<PatientSearchHeaderFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<PatientManager> patientManagerProvider) {
    // Builds a new injector around the given providers; nothing is cached between calls.
    return new PatientSearchHeaderFragment_MembersInjector(permissionCheckerProvider, clientFacilitiesManagerProvider, preferenceManagerProvider, loginManagerProvider, patientManagerProvider);
  }

  public static void injectClientFacilitiesManager(PatientSearchHeaderFragment instance,
      ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectPreferenceManager(PatientSearchHeaderFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectLoginManager(PatientSearchHeaderFragment instance,
      LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectPatientManager(PatientSearchHeaderFragment instance,
      PatientManager patientManager) {
    instance.patientManager = patientManager;
  }

  /**
   * The fields are assigned in declaration order, the base class's permission checker first; the
   * fragment's onCreate calls the injection before using any manager.
   */
  @Override
  public void injectMembers(PatientSearchHeaderFragment instance) {
    // The permission checker field belongs to BaseFragment, so its own injector's static method
    // sets it.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectPatientManager(instance, patientManagerProvider.get());
  }
}
