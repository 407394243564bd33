/*
 * Builds PatientDetailsListAdapter instances for Dagger. get() calls the no-argument constructor,
 * then sets the loginManager field from the provider through
 * PatientDetailsListAdapter_MembersInjector. The provider is read once per get(), so each adapter
 * receives whatever LoginManager the provider hands out at that moment.
 */
package com.talmezo.fluencyflex.gui.patient;

import com.talmezo.fluencyflex.data_access.LoginManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PatientDetailsListAdapter_Factory implements Factory<PatientDetailsListAdapter> {
  private final Provider<LoginManager> loginManagerProvider;

  public PatientDetailsListAdapter_Factory(Provider<LoginManager> loginManagerProvider) {
    this.loginManagerProvider = loginManagerProvider;
  }

  @Override
  public PatientDetailsListAdapter get() {
    PatientDetailsListAdapter instance = newPatientDetailsListAdapter();
    PatientDetailsListAdapter_MembersInjector.injectLoginManager(instance, loginManagerProvider.get());
    return instance;
  }

  public static Factory<PatientDetailsListAdapter> create(
      Provider<LoginManager> loginManagerProvider) {
    return new PatientDetailsListAdapter_Factory(loginManagerProvider);
  }

  public static PatientDetailsListAdapter newPatientDetailsListAdapter() {
    return new PatientDetailsListAdapter();
  }
}
