/*
 * Dagger MembersInjector for HandOffReport. injectMembers takes one instance from each provider
 * and first sets BaseFragment's permission checker, then the fragment's clientFacilitiesManager
 * field. That field is written directly, so it must stay visible within the package.
 */
package com.talmezo.fluencyflex.gui.handoff_report;

import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.gui.BaseFragment_MembersInjector;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HandOffReport_MembersInjector implements MembersInjector<HandOffReport> {
  private final Provider<PermissionChecker> permissionCheckerProvider;

  private final Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider;

  public HandOffReport_MembersInjector(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider) {
    this.permissionCheckerProvider = permissionCheckerProvider;
    this.clientFacilitiesManagerProvider = clientFacilitiesManagerProvider;
  }

  public static MembersInjector<HandOffReport> create(
      Provider<PermissionChecker> permissionCheckerProvider,
      Provider<ClientFacilitiesManager> clientFacilitiesManagerProvider) {
    return new HandOffReport_MembersInjector(
        permissionCheckerProvider, clientFacilitiesManagerProvider);
  }

  @Override
  public void injectMembers(HandOffReport instance) {
    BaseFragment_MembersInjector.injectPermissionChecker(
        instance, permissionCheckerProvider.get());
    injectClientFacilitiesManager(instance, clientFacilitiesManagerProvider.get());
  }

  public static void injectClientFacilitiesManager(
      HandOffReport instance, ClientFacilitiesManager clientFacilitiesManager) {
    // HandOffReport.onCreateView later reassigns this field from the data-access component, so the
    // injected value is replaced once the view is built.
    instance.clientFacilitiesManager = clientFacilitiesManager;
  }
}
