/*
 * Lists the actions a diagnostics upload request can ask for.
 */
package com.talmezo.fluencyflex.data_access.internal.services.diagnostics;

public enum DiagnosticsUploadRequestType {
    StartService,
    StopService,
    PerformTask
}
