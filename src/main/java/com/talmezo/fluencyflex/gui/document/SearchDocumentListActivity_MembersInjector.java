/*
 * Fills the injectable fields of a SearchDocumentListActivity from eight Dagger providers. The
 * constructor and the static create method only store one Provider per dependency. injectMembers
 * then calls get() on each provider in a fixed order and hands each result to a static setter that
 * writes it straight into the activity. The permission checker goes through
 * HandleBackgroundingActivity_MembersInjector's setter, and the other seven go through this
 * class's own setters. Those setters are public and static, so other code can set a single field
 * without any provider.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.HistoricalDocumentsManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchDocumentListActivity_MembersInjector
    implements MembersInjector<SearchDocumentListActivity> {
  /**
   * Providers are resolved only inside injectMembers, with one get() call per provider per
   * injection, so holding them here creates no dependency.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<HistoricalDocumentsManager> documentsManagerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<WorktypesManager> worktypeManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<SearchHistoricalDocumentListAdapter>
      searchHistoricalDocumentListAdapterProvider;

  /**
   * Stores the providers without calling them, so building the injector triggers no dependency
   * creation.
   */
  public SearchDocumentListActivity_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<HistoricalDocumentsManager> documentsManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<WorktypesManager> worktypeManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<SearchHistoricalDocumentListAdapter> searchHistoricalDocumentListAdapterProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.documentsManagerProvider = documentsManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.worktypeManagerProvider = worktypeManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.searchHistoricalDocumentListAdapterProvider = searchHistoricalDocumentListAdapterProvider;
  }

  /**
   * Has the same effect as the constructor. All eight parameters have distinct types, so passing
   * them in the wrong order fails to compile rather than crossing fields.
   */
  public static MembersInjector<SearchDocumentListActivity> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<HistoricalDocumentsManager> documentsManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<WorktypesManager> worktypeManagerProvider,
      Provider<LoginManager> loginManagerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<SearchHistoricalDocumentListAdapter> searchHistoricalDocumentListAdapterProvider) {
    return new SearchDocumentListActivity_MembersInjector(
        permissionCheckerProvider,
        preferenceManagerProvider,
        documentsManagerProvider,
        clientFacilitiesManagerProvider,
        worktypeManagerProvider,
        loginManagerProvider,
        documentManagerProvider,
        searchHistoricalDocumentListAdapterProvider);
  }

  /**
   * Each get() runs just before its own setter, in the order written. If a provider throws, the
   * fields already written stay set and the later ones stay unset.
   */
  @Override
  public void injectMembers(SearchDocumentListActivity instance) {
    // The permission checker field is written through the HandleBackgroundingActivity injector's
    // setter, not through a setter in this class.
    com.talmezo.fluencyflex.gui.HandleBackgroundingActivity_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectDocumentsManager(instance, documentsManagerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectWorktypeManager(instance, worktypeManagerProvider.get());
    injectLoginManager(instance, loginManagerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectSearchHistoricalDocumentListAdapter(
        instance, searchHistoricalDocumentListAdapterProvider.get());
  }

  /**
   * This is a plain field write with no null check, so passing null leaves the field null.
   */
  public static void injectPreferenceManager(
      SearchDocumentListActivity instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectDocumentsManager(
      SearchDocumentListActivity instance, HistoricalDocumentsManager documentsManager) {
    instance.documentsManager = documentsManager;
  }

  public static void injectClientFacilitiesManager(
      SearchDocumentListActivity instance, ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectWorktypeManager(
      SearchDocumentListActivity instance, WorktypesManager worktypeManager) {
    instance.worktypeManager = worktypeManager;
  }

  public static void injectLoginManager(
      SearchDocumentListActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectDocumentManager(
      SearchDocumentListActivity instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  /**
   * The activity receives whatever adapter the provider returns. Reuse depends entirely on how
   * that provider is bound.
   */
  public static void injectSearchHistoricalDocumentListAdapter(
      SearchDocumentListActivity instance,
      SearchHistoricalDocumentListAdapter searchHistoricalDocumentListAdapter) {
    instance.searchHistoricalDocumentListAdapter = searchHistoricalDocumentListAdapter;
  }
}
