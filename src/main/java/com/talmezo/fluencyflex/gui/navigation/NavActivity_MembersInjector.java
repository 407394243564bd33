package com.talmezo.fluencyflex.gui.navigation;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.ScheduleManager;
import com.talmezo.fluencyflex.data_access.SecuredMessageManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.fluencyflex.gui.startup.HandleSupportContact;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavActivity_MembersInjector implements MembersInjector<NavActivity> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<ScheduleManager> mScheduleManagerProvider;

  private final Provider<SecuredMessageManager> secureMessageManagerProvider;

  private final Provider<HandleSupportContact> handleSupportContactProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<WorktypesManager> worktypesManagerProvider;

  public NavActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider,
      Provider<LoginManager> loginManagerProvider, Provider<DocumentManager> documentManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<ScheduleManager> mScheduleManagerProvider,
      Provider<SecuredMessageManager> secureMessageManagerProvider,
      Provider<HandleSupportContact> handleSupportContactProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<WorktypesManager> worktypesManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.mScheduleManagerProvider = mScheduleManagerProvider;
    this.secureMessageManagerProvider = secureMessageManagerProvider;
    this.handleSupportContactProvider = handleSupportContactProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.worktypesManagerProvider = worktypesManagerProvider;
  }

  public static MembersInjector<NavActivity> create(Provider<PermissionChecker> permissionCheckerProvider,
      Provider<LoginManager> loginManagerProvider, Provider<DocumentManager> documentManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider, Provider<ScheduleManager> mScheduleManagerProvider,
      Provider<SecuredMessageManager> secureMessageManagerProvider,
      Provider<HandleSupportContact> handleSupportContactProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<WorktypesManager> worktypesManagerProvider) {
    return new NavActivity_MembersInjector(permissionCheckerProvider, loginManagerProvider, documentManagerProvider,
        preferenceManagerProvider, mScheduleManagerProvider, secureMessageManagerProvider,
        handleSupportContactProvider, clientFacilitiesManagerProvider, worktypesManagerProvider);
  }

  @Override
  public void injectMembers(NavActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectMScheduleManager(instance, mScheduleManagerProvider.get());
    injectSecureMessageManager(instance, secureMessageManagerProvider.get());
    injectHandleSupportContact(instance, handleSupportContactProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectWorktypesManager(instance, worktypesManagerProvider.get());
  }

  public static void injectLoginManager(NavActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectDocumentManager(NavActivity instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectPreferenceManager(NavActivity instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectMScheduleManager(NavActivity instance, ScheduleManager mScheduleManager) {
    instance.mScheduleManager = mScheduleManager;
  }

  public static void injectSecureMessageManager(NavActivity instance,
      SecuredMessageManager secureMessageManager) {
    instance.secureMessageManager = secureMessageManager;
  }

  public static void injectHandleSupportContact(NavActivity instance,
      HandleSupportContact handleSupportContact) {
    instance.handleSupportContact = handleSupportContact;
  }

  public static void injectClientFacilitiesManager(NavActivity instance,
      ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectWorktypesManager(NavActivity instance, WorktypesManager worktypesManager) {
    instance.worktypesManager = worktypesManager;
  }
}
