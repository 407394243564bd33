package com.talmezo.fluencyflex.data_access.internal.services.diagnostics;

import com.talmezo.fluencyflex.beans.DiagnosticsUpload;

import java.util.List;

/**
 * Worker-side view of diagnostics uploads: fetch the pending requests, then report each one's
 * outcome through updateDiagnosticsUploadRequest.
 */
public interface DiagnosticsManagerForWorkerService {

    /**
     * Retrieves a list of diagnostics uploads to work on.
     *
     * @return List of diagnostics uploads to perform IO operations on
     */
    public List<DiagnosticsUpload> getDiagnosticsUploadRequestsToWorkOn();

    /**
     * Allows a diagnostics upload request to be updated.
     *
     * @param diagnosticsUpload Diagnostics upload data.
     * @param result Whether the request has been completed.
     */
    public void updateDiagnosticsUploadRequest(DiagnosticsUpload diagnosticsUpload, boolean result);

}
