/*
 * Dagger member injector for NewDocumentActivity. It holds seven providers, and on each
 * injectMembers call it takes one value from each and writes it into the activity. Six fields are
 * set by this class's own static helpers. The permission checker is set through
 * HandleBackgroundingActivity_MembersInjector's static helper, so that assignment follows that
 * injector's code.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewDocumentActivity_MembersInjector
        implements MembersInjector<NewDocumentActivity> {

  /**
   * Its value is assigned through HandleBackgroundingActivity_MembersInjector, not through a
   * helper of this class.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;
  private final Provider<ADTDataManager> adtDataManagerProvider;
  private final Provider<DocumentManager> documentManagerProvider;
  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;
  private final Provider<WorktypesManager> worktypesManagerProvider;
  private final Provider<PreferenceManager> preferenceManagerProvider ;
  private final Provider<LoginManager> loginManagerProvider ;

  /**
   * Stores each provider as given; create passes them in the same order.
   */
  public NewDocumentActivity_MembersInjector(Provider<PermissionChecker> permissionCheckerProvider, Provider<ADTDataManager> adtDataManagerProvider, Provider<DocumentManager> documentManagerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<WorktypesManager> worktypesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<LoginManager> loginManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.adtDataManagerProvider = adtDataManagerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.worktypesManagerProvider = worktypesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  public static MembersInjector<NewDocumentActivity> create(Provider<PermissionChecker> permissionCheckerProvider, Provider<ADTDataManager> adtDataManagerProvider, Provider<DocumentManager> documentManagerProvider, Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider, Provider<WorktypesManager> worktypesManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<LoginManager> loginManagerProvider) {
    return new NewDocumentActivity_MembersInjector(
            permissionCheckerProvider,
            adtDataManagerProvider,
            documentManagerProvider,
            clientFacilitiesManagerProvider,
            worktypesManagerProvider,
            preferenceManagerProvider,
            loginManagerProvider);
  }

  /**
   * Takes a value from every provider on each call: the permission checker first, then the six
   * managers in field order. Values go straight into fields of instance, so those fields need
   * package access from this package.
   */
  @Override
  public void injectMembers(NewDocumentActivity instance) {
    HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectAdtDataManager(instance, adtDataManagerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectWorktypesManager(instance, worktypesManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
  }

  /**
   * Plain field assignment with no null check, so whatever the provider returned is stored.
   */
  public static void injectAdtDataManager(
          NewDocumentActivity instance, ADTDataManager adtDataManager) {
    instance.adtDataManager = adtDataManager;
  }

  public static void injectDocumentManager(
          NewDocumentActivity instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectClientFacilitiesManager(
          NewDocumentActivity instance,
          ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectWorktypesManager(
          NewDocumentActivity instance, WorktypesManager worktypesManager) {
    instance.worktypesManager = worktypesManager;
  }
  /**
   * Same pattern as the helpers above, and so is injectLoginManager below; either can be called
   * alone to set a single field.
   */
  public static void injectPreferenceManager(
          NewDocumentActivity instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
  public static void injectLoginManager(
          NewDocumentActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }
}
