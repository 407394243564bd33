/*
 * Dagger members injector for PatientSelectionModeActivity: it holds one provider per dependency
 * and, in injectMembers, sets the inherited permission checker through
 * HandleBackgroundingActivity_MembersInjector, then the three fields declared on the activity.
 * Every injectMembers call asks each provider again, so whether instances are shared depends on
 * the providers' bindings. The static inject methods each set one field directly from a given
 * value.
 */
package com.talmezo.fluencyflex.gui.patient;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PatientSelectionModeActivity_MembersInjector implements MembersInjector<PatientSelectionModeActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;
  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;
  private final Provider<PreferenceManager> preferenceManagerProvider;
  private final Provider<LoginManager> loginManagerProvider;

  /**
   * Only stores the providers; no dependency is created until injectMembers calls get.
   */
  public PatientSelectionModeActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<LoginManager> loginManagerProvider) {  
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  public static MembersInjector<PatientSelectionModeActivity> create(Provider<PermissionChecker> permissionCheckerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<LoginManager> loginManagerProvider) {  
      return new PatientSelectionModeActivity_MembersInjector(permissionCheckerProvider, clientFacilitiesManagerProvider, preferenceManagerProvider, loginManagerProvider);
  }

  @Override
  public void injectMembers(PatientSelectionModeActivity instance) {  
    // The inherited field is set first through the parent's injector, and then this class's own
    // fields.
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    instance.clientFacilitiesManager = clientFacilitiesManagerProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
    instance.loginManager = loginManagerProvider.get();
  }

  /**
   * Sets a single field with a given instance, without going through a provider.
   */
  public static void injectClientFacilitiesManager(PatientSelectionModeActivity instance, ClientFacilitiesManager clientFacilitiesManager) {  
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectPreferenceManager(PatientSelectionModeActivity instance, PreferenceManager preferenceManager) {  
    instance.preferenceManager = preferenceManager;
  }

  public static void injectLoginManager(PatientSelectionModeActivity instance, LoginManager loginManager) {  
    instance.loginManager = loginManager;
  }
}
