/*
 * Declares a single hook that loads worktypes at login, with no logout counterpart.
 */
package com.talmezo.fluencyflex.data_access.internal;

public interface InternalWorktypesManager {

    void loadWorktypesOnLogin();

}
