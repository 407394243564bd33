/*
 * Dagger factory for CapdAlertsSearchService. It holds no state, so create always returns the one
 * shared INSTANCE, while get and newCapdAlertsSearchService each build a new service.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import dagger.internal.Factory;

public final class CapdAlertsSearchService_Factory implements Factory<CapdAlertsSearchService> {
  private static final CapdAlertsSearchService_Factory INSTANCE = new CapdAlertsSearchService_Factory();

  @Override
  public CapdAlertsSearchService get() {
    return new CapdAlertsSearchService();
  }

  public static Factory<CapdAlertsSearchService> create() {
    return INSTANCE;
  }

  /** Proxies {@link CapdAlertsSearchService#CapdAlertsSearchService()}. */
  public static CapdAlertsSearchService newCapdAlertsSearchService() {
    return new CapdAlertsSearchService();
  }
}
