/*
 * Fills the fragment's package-private dependency fields from providers after the fragment is
 * constructed. injectMembers first sets the permission checker through the BaseFragment injector.
 * It then assigns the fragment's five own fields, each from its provider's get(). The static
 * inject methods let a caller set one field at a time. Because the fields are assigned only here,
 * the fragment calls inject in onCreate before reading any of them.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DeficiencyReportManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeficiencyWorktypesFragment_MembersInjector implements MembersInjector<DeficiencyWorktypesFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<DeficiencyWorktypeListAdapter> deficiencyWorktypeListAdapterProvider;

  private final Provider<DeficiencyReportManager> documentManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  /**
   * Keeps the six providers; nothing is resolved until injectMembers runs.
   */
  public DeficiencyWorktypesFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<DeficiencyWorktypeListAdapter> deficiencyWorktypeListAdapterProvider,
      Provider<DeficiencyReportManager> documentManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.deficiencyWorktypeListAdapterProvider = deficiencyWorktypeListAdapterProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
  }

  /**
   * Static factory that passes the providers to the constructor in the same order.
   */
  public static MembersInjector<DeficiencyWorktypesFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<DeficiencyWorktypeListAdapter> deficiencyWorktypeListAdapterProvider,
      Provider<DeficiencyReportManager> documentManagerProvider,
      Provider<LoginManager> loginManagerProvider) {
    return new DeficiencyWorktypesFragment_MembersInjector(
        permissionCheckerProvider,
        clientFacilitiesManagerProvider,
        preferenceManagerProvider,
        deficiencyWorktypeListAdapterProvider,
        documentManagerProvider,
        loginManagerProvider);
  }

  @Override
  public void injectMembers(DeficiencyWorktypesFragment instance) {
    // The superclass field is set first, then the fragment's own fields in declaration order.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectDeficiencyWorktypeListAdapter(instance, deficiencyWorktypeListAdapterProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
  }

  /**
   * Each static setter writes one field directly. This works because the fields are
   * package-private and this class is in the fragment's package.
   */
  public static void injectClientFacilitiesManager(
      DeficiencyWorktypesFragment instance, ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectPreferenceManager(
      DeficiencyWorktypesFragment instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectDeficiencyWorktypeListAdapter(
      DeficiencyWorktypesFragment instance, DeficiencyWorktypeListAdapter deficiencyWorktypeListAdapter) {
    instance.deficiencyWorktypeListAdapter = deficiencyWorktypeListAdapter;
  }

  public static void injectDocumentManager(
      DeficiencyWorktypesFragment instance, DeficiencyReportManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectLoginManager(
      DeficiencyWorktypesFragment instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }
}
