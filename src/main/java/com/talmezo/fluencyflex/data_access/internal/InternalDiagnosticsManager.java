/*
 * Declares diagnostics upload-list hooks, one for login and one for logout.
 */
package com.talmezo.fluencyflex.data_access.internal;

public interface InternalDiagnosticsManager {

    void loadDiagnosticsUploadListOnLogin();

    void clearDiagnosticsUploadListOnLogout();

}
