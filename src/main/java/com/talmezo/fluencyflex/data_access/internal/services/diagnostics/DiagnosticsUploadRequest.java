package com.talmezo.fluencyflex.data_access.internal.services.diagnostics;

import com.talmezo.fluencyflex.beans.DiagnosticsUpload;

import java.io.Serializable;

/**
 * A serializable message describing a diagnostics upload request.
 */
public class DiagnosticsUploadRequest implements Serializable {

    public static final String DIAGNOSTICS_UPLOAD_REQUEST = "DIAGNOSTICS_UPLOAD_REQUEST";

    /**
     * Both fields are final, so a request cannot change after construction. Serializing it
     * succeeds only if the DiagnosticsUpload it holds is serializable too.
     */
    private final DiagnosticsUploadRequestType requestType;
    private final DiagnosticsUpload diagnosticsUpload;

    public DiagnosticsUploadRequest(DiagnosticsUploadRequestType requestType, DiagnosticsUpload diagnosticsUpload) {
        this.requestType = requestType;
        this.diagnosticsUpload = diagnosticsUpload;
    }

    /*
    Get the diagnostics upload associated with this request.
     */
    public DiagnosticsUpload getDiagnosticsUpload() {
        return diagnosticsUpload;
    }

    /*
    Get enum value indicating which action this request asks for.
     */
    public DiagnosticsUploadRequestType getRequestType() {
        return requestType;
    }

}
