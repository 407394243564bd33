/*
 * Adapts DataAccessModule.getIssueManager to Dagger's Factory interface; the component wraps the
 * instance from create in DoubleCheck so the IssueManager is built once per component.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.data_access.internal.services.jira_issue.IssueManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataAccessModule_GetIssueManagerFactory implements Factory<IssueManager> {
  private final DataAccessModule module;

  public DataAccessModule_GetIssueManagerFactory(DataAccessModule module) {
    this.module = module;
  }

  @Override
  public IssueManager get() {
    // Each get asks the module for a new IssueManager and throws NullPointerException if it
    // returns null.
    return Preconditions.checkNotNull(
        module.getIssueManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IssueManager> create(DataAccessModule module) {
    return new DataAccessModule_GetIssueManagerFactory(module);
  }

  /** Proxies {@link DataAccessModule#getIssueManager()}. */
  public static IssueManager proxyGetIssueManager(DataAccessModule instance) {
    // Calls the module with no null check.
    return instance.getIssueManager();
  }
}
