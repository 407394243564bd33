package com.talmezo.fluencyflex.handoff_report_data;

import android.util.Pair;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;

/**
 * Prepares to read handoff data
 */
public interface HandoffDataInputStream extends DocumentDataInputStream {
    /**
     * Prepare to read
     */
    boolean prepare(HandoffReportListResponse handoffReportListResponse, Pair<String, String> cipher);
}
