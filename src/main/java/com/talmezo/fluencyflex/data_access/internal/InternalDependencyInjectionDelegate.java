/*
 * Keeps one InternalDataAccessComponent in a static field, so code that is not injected can reach
 * it. init must run before the getter is used.
 */
package com.talmezo.fluencyflex.data_access.internal;

public final class InternalDependencyInjectionDelegate {
  private static InternalDataAccessComponent internalDataAccessComponent;

  private InternalDependencyInjectionDelegate() {}

  /**
   * Returns null until init runs. A later init call replaces the stored component.
   */
  public static InternalDataAccessComponent getInternalDataAccessComponent() {
    return internalDataAccessComponent;
  }

  public static void init(InternalDataAccessComponent dataAccessComponent) {
    internalDataAccessComponent = dataAccessComponent;
  }
}
