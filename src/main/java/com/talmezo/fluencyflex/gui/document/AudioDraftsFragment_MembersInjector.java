/*
 * Sets the injected fields of an AudioDraftsFragment from the five providers given at
 * construction. injectMembers first sets the permission checker through
 * BaseFragment_MembersInjector, then the document manager, facility manager, preference manager
 * and list adapter, calling each provider's get once per call. The static inject methods assign
 * one field each directly, which needs those fields to be visible in this package.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioDraftsFragment_MembersInjector implements MembersInjector<AudioDraftsFragment> {
  /**
   * Supplies the field declared in BaseFragment; the other four providers fill the fragment's own
   * injected fields.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<AudioDraftsListAdapter> audioDraftsListAdapterProvider;

  public AudioDraftsFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<AudioDraftsListAdapter> audioDraftsListAdapterProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.audioDraftsListAdapterProvider = audioDraftsListAdapterProvider;
  }

  /**
   * Static factory equal to the constructor, taking the same five providers in the same order.
   */
  public static MembersInjector<AudioDraftsFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<AudioDraftsListAdapter> audioDraftsListAdapterProvider) {
    return new AudioDraftsFragment_MembersInjector(
        permissionCheckerProvider,
        documentManagerProvider,
        clientFacilitiesManagerProvider,
        preferenceManagerProvider,
        audioDraftsListAdapterProvider);
  }

  /**
   * Assigns the given value as it is, with no null check, so a null argument leaves the fragment
   * without an adapter.
   */
  public static void injectAudioDraftsListAdapter(AudioDraftsFragment instance,
      AudioDraftsListAdapter audioDraftsListAdapter) {
    instance.audioDraftsListAdapter = audioDraftsListAdapter;
  }

  public static void injectClientFacilitiesManager(AudioDraftsFragment instance,
      ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectDocumentManager(AudioDraftsFragment instance,
      DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectPreferenceManager(AudioDraftsFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  @Override
  public void injectMembers(AudioDraftsFragment instance) {
    // The base class field is set before this class's own fields.
    BaseFragment_MembersInjector.injectPermissionChecker(instance, permissionCheckerProvider.get());
    injectDocumentManager(instance, documentManagerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectAudioDraftsListAdapter(instance, audioDraftsListAdapterProvider.get());
  }
}
