/*
 * Builds ChangePasswordService instances for Dagger. get() first asks userProvider for the User
 * that the constructor takes. It then has ChangePasswordService_MembersInjector write the
 * WebServiceRequest field, so that field is still unset while the constructor runs. create() wraps
 * the two providers, and newChangePasswordService() is the bare constructor call that get() also
 * uses.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChangePasswordService_Factory implements Factory<ChangePasswordService> {
  private final Provider<User> userProvider;
  private final Provider<WebServiceRequest> webServiceRequestProvider;

  public ChangePasswordService_Factory(
      Provider<User> userProvider, Provider<WebServiceRequest> webServiceRequestProvider) {
    this.userProvider = userProvider;
    this.webServiceRequestProvider = webServiceRequestProvider;
  }

  @Override
  public ChangePasswordService get() {
    // Each get() call queries both providers again, so whether instances share a User or request
    // object depends on the providers given to create().
    ChangePasswordService instance = newChangePasswordService(userProvider.get());
    ChangePasswordService_MembersInjector.injectWebServiceRequest(
        instance, webServiceRequestProvider.get());
    return instance;
  }

  public static Factory<ChangePasswordService> create(
      Provider<User> userProvider, Provider<WebServiceRequest> webServiceRequestProvider) {
    return new ChangePasswordService_Factory(userProvider, webServiceRequestProvider);
  }

  public static ChangePasswordService newChangePasswordService(User user) {
    return new ChangePasswordService(user);
  }
}
