/*
 * Fills the injectable fields of a SearchHistoricalDocumentFragment from seven Dagger providers.
 * These match the activity injector's list minus the list adapter. The constructor and create only
 * keep the providers. injectMembers calls get() on each in a fixed order and passes the result to
 * a static setter that assigns the fragment's field. The permission checker is written through
 * BaseFragment_MembersInjector's setter, and the other six through this class's own public static
 * setters.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.HistoricalDocumentsManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchHistoricalDocumentFragment_MembersInjector
    implements MembersInjector<SearchHistoricalDocumentFragment> {
  /**
   * No provider is called until injectMembers runs. Each provider is then called once per injected
   * fragment.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<HistoricalDocumentsManager> documentsManagerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<WorktypesManager> worktypeManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  /**
   * Only records the providers, so constructing the injector does not create any dependency.
   */
  public SearchHistoricalDocumentFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<HistoricalDocumentsManager> documentsManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<WorktypesManager> worktypeManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<DocumentManager> documentManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.documentsManagerProvider = documentsManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.worktypeManagerProvider = worktypeManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.documentManagerProvider = documentManagerProvider;
  }

  /**
   * Equivalent to the constructor. Every parameter has its own type, so a misordered call fails to
   * compile.
   */
  public static MembersInjector<SearchHistoricalDocumentFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<HistoricalDocumentsManager> documentsManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<WorktypesManager> worktypeManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<DocumentManager> documentManagerProvider) {
    return new SearchHistoricalDocumentFragment_MembersInjector(
        permissionCheckerProvider,
        preferenceManagerProvider,
        documentsManagerProvider,
        clientFacilitiesManagerProvider,
        worktypeManagerProvider,
        loginManagerProvider,
        documentManagerProvider);
  }

  /**
   * Setters run in the written order, each right after its provider's get(). A provider that
   * throws leaves the earlier fields assigned and the later ones unassigned.
   */
  @Override
  public void injectMembers(SearchHistoricalDocumentFragment instance) {
    // The permission checker is assigned through the BaseFragment injector's setter, not through
    // one declared here.
    com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectDocumentsManager(instance, documentsManagerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectWorktypeManager(instance, worktypeManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
  }

  /**
   * Direct field assignment with no null check, so null clears the field.
   */
  public static void injectPreferenceManager(
      SearchHistoricalDocumentFragment instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectDocumentsManager(
      SearchHistoricalDocumentFragment instance, HistoricalDocumentsManager documentsManager) {
    instance.documentsManager = documentsManager;
  }

  public static void injectClientFacilitiesManager(
      SearchHistoricalDocumentFragment instance, ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectWorktypeManager(
      SearchHistoricalDocumentFragment instance, WorktypesManager worktypeManager) {
    instance.worktypeManager = worktypeManager;
  }

  public static void injectLoginManager(
      SearchHistoricalDocumentFragment instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  /**
   * Last of the six local setters. Because it is public and static, the field can be set without
   * running the whole injector.
   */
  public static void injectDocumentManager(
      SearchHistoricalDocumentFragment instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }
}
