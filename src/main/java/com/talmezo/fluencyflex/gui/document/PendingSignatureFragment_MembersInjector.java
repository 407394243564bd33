/*
 * Fills PendingSignatureFragment's dependencies for Dagger, in the same way as the outbox
 * fragment's injector. It keeps one Provider per dependency, and injectMembers takes a value from
 * each on every call. The permission checker is set through BaseFragment's injector, and the
 * document, facility, preference and list-adapter fields directly. The static inject methods each
 * set one field alone.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PendingSignatureFragment_MembersInjector
    implements MembersInjector<PendingSignatureFragment> {
  /**
   * Stored only: no provider is asked for a value until injectMembers runs.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  /**
   * Supplies the list adapter that injectMembers assigns to the fragment's
   * mPendingSingnatureListAdapter field.
   */
  private final Provider<PendingSingnatureListAdapter>
      mPendingSingnatureListAdapterProvider;

  public PendingSignatureFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<PendingSingnatureListAdapter> mPendingSingnatureListAdapterProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.mPendingSingnatureListAdapterProvider = mPendingSingnatureListAdapterProvider;
  }

  /**
   * Static entry point equivalent to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<PendingSignatureFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<PendingSingnatureListAdapter> mPendingSingnatureListAdapterProvider) {
    return new PendingSignatureFragment_MembersInjector(
        permissionCheckerProvider,
        documentManagerProvider,
        clientFacilitiesManagerProvider,
        preferenceManagerProvider,
        mPendingSingnatureListAdapterProvider);
  }

  @Override
  public void injectMembers(PendingSignatureFragment instance) {
    // The permission checker is set first through BaseFragment's injector, before the fragment's
    // own fields.
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    // These fields are assigned directly, so they must stay visible from this package.
    instance.documentManager = documentManagerProvider.get();
    instance.clientFacilitiesManager = clientFacilitiesManagerProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
    instance.mPendingSingnatureListAdapter = mPendingSingnatureListAdapterProvider.get();
  }

  /**
   * Each static setter writes one field and leaves the others as they are.
   */
  public static void injectDocumentManager(PendingSignatureFragment instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectClientFacilitiesManager(PendingSignatureFragment instance, ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectPreferenceManager(PendingSignatureFragment instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectMPendingSingnatureListAdapter(PendingSignatureFragment instance, PendingSingnatureListAdapter mPendingSingnatureListAdapter) {
    instance.mPendingSingnatureListAdapter = mPendingSingnatureListAdapter;
  }
}
