/*
 * Fills SentFragment's injected fields from providers: the base-class permission checker and then
 * the document manager, facilities manager, preference manager and list adapter. Each
 * injectMembers call asks every provider for a value and writes it straight into the field, so
 * those fields must stay non-private for the static setters to reach them.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SentFragment_MembersInjector implements MembersInjector<SentFragment> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<SentListAdapter> sentListAdapterProvider;

  public SentFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<SentListAdapter> sentListAdapterProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.sentListAdapterProvider = sentListAdapterProvider;
  }

  /**
   * Same as calling the constructor; the providers are stored in the same order as the parameters.
   */
  public static MembersInjector<SentFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<SentListAdapter> sentListAdapterProvider) {
    return new SentFragment_MembersInjector(permissionCheckerProvider, documentManagerProvider, clientFacilitiesManagerProvider, preferenceManagerProvider, sentListAdapterProvider);
  }

  @Override
  public void injectMembers(SentFragment instance) {
    // The inherited field is set through the base class's own injector before the SentFragment
    // fields.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectSentListAdapter(instance, sentListAdapterProvider.get());
  }

  /**
   * Direct field assignment, usable on its own to set a single dependency, for example in a test.
   */
  public static void injectDocumentManager(SentFragment instance,
      DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectClientFacilitiesManager(SentFragment instance,
      ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectPreferenceManager(SentFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectSentListAdapter(SentFragment instance,
      SentListAdapter sentListAdapter) {
    instance.sentListAdapter = sentListAdapter;
  }
}
