/*
 * Lookup of handoff report PDF locations: a storage directory, plus main, downloaded and temp
 * paths for each report.
 */
package com.talmezo.fluencyflex.handoff_report_data;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;

/**
 * Provides locations for pdf files
 */
public interface LocalHandoffStorageLocationProvider {
    String getHandoffReportStoragePath();
    String getPDFPathForReport(HandoffReportListResponse report);
    String getDownloadedPDFPathForReport(HandoffReportListResponse report);
    String getTempPDFPathForReport(HandoffReportListResponse report);
}
