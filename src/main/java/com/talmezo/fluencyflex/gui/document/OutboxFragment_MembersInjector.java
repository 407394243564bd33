/*
 * Fills OutboxFragment's dependencies for Dagger. The constructor keeps one Provider per
 * dependency, and injectMembers asks each provider for a value and assigns it. The permission
 * checker goes through BaseFragment's injector, and the others go straight into the fragment's
 * package-private fields. The static inject methods set a single field each, for callers that
 * already hold the value.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OutboxFragment_MembersInjector
    implements MembersInjector<OutboxFragment> {
  /**
   * Stored only: no provider is asked for a value until injectMembers runs.
   */
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<DocumentManager> documentManagerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<OutboxListAdapter> outboxListAdapterProvider;

  public OutboxFragment_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<OutboxListAdapter> outboxListAdapterProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.documentManagerProvider = documentManagerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.outboxListAdapterProvider = outboxListAdapterProvider;
  }

  /**
   * Equivalent to calling the constructor, taking the providers in the same order.
   */
  public static MembersInjector<OutboxFragment> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<DocumentManager> documentManagerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<OutboxListAdapter> outboxListAdapterProvider) {
    return new OutboxFragment_MembersInjector(
        permissionCheckerProvider,
        documentManagerProvider,
        clientFacilitiesManagerProvider,
        preferenceManagerProvider,
        outboxListAdapterProvider);
  }

  @Override
  public void injectMembers(OutboxFragment instance) {
    // The base class dependency is set first through BaseFragment's own injector, then the
    // fragment's own fields; none of these assignments reads another.
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    instance.documentManager = documentManagerProvider.get();
    instance.clientFacilitiesManager = clientFacilitiesManagerProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
    instance.outboxListAdapter = outboxListAdapterProvider.get();
  }

  /**
   * Sets only this one field and leaves the others untouched, so callers can inject selectively.
   */
  public static void injectDocumentManager(OutboxFragment instance, DocumentManager documentManager) {
    instance.documentManager = documentManager;
  }

  public static void injectClientFacilitiesManager(OutboxFragment instance, ClientFacilitiesManager clientFacilitiesManager) {
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }

  public static void injectPreferenceManager(OutboxFragment instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectOutboxListAdapter(OutboxFragment instance, OutboxListAdapter outboxListAdapter) {
    instance.outboxListAdapter = outboxListAdapter;
  }
}
