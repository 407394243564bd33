/*
 * Sets the loginManager field of an existing PatientDetailsListAdapter for Dagger. injectMembers
 * reads the provider on each call and passes its result to the static injectLoginManager, which
 * the factory also calls directly after construction. Because the field is package-private, this
 * class must stay in the adapter's package.
 */
package com.talmezo.fluencyflex.gui.patient;

import com.talmezo.fluencyflex.data_access.LoginManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PatientDetailsListAdapter_MembersInjector implements MembersInjector<PatientDetailsListAdapter> {
  private final Provider<LoginManager> loginManagerProvider;

  public PatientDetailsListAdapter_MembersInjector(Provider<LoginManager> loginManagerProvider) {
    this.loginManagerProvider = loginManagerProvider;
  }

  @Override
  public void injectMembers(PatientDetailsListAdapter instance) {
    injectLoginManager(instance, loginManagerProvider.get());
  }

  public static MembersInjector<PatientDetailsListAdapter> create(
      Provider<LoginManager> loginManagerProvider) {
    return new PatientDetailsListAdapter_MembersInjector(loginManagerProvider);
  }

  public static void injectLoginManager(PatientDetailsListAdapter instance,
      LoginManager loginManager) {
    instance.loginManager = loginManager;
  }
}
