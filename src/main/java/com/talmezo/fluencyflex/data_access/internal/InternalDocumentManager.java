/*
 * Declares document-list hooks for login and logout, plus a call that pushes refreshed worktypes
 * in.
 */
package com.talmezo.fluencyflex.data_access.internal;

import com.talmezo.fluencyflex.beans.Worktype;

import java.util.List;

public interface InternalDocumentManager {

    void loadDocumentListOnLogin();

    void clearDocumentsListOnLogout();

    void updateWorktypesAfterRefresh(List<Worktype> worktypes);
}
