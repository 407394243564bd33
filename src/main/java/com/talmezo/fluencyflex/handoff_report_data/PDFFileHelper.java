package com.talmezo.fluencyflex.handoff_report_data;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;

/**
 * Interface for helper class with utility methods for handoff report pdf file
 */
public interface PDFFileHelper {

    // Public methods

    /**
     * Delete the downloaded pdf file of the handoff report
     */
    void deleteDownloadedPDFFile(HandoffReportListResponse handoffReport);

    /**
     * Get PDF data input stream
     */
    PDFDataInputStream getPDFDataInputStream(HandoffReportListResponse handoffReport);

    /**
     * Get PDF data output stream
     */
    PDFDataOutputStream getPDFDataOutputStream(HandoffReportListResponse handoffReport);

    /**
     * Get the pdf file contents
     */
    byte[] getPDFFileContent(HandoffReportListResponse handoffReport);

    /**
     * Takes only the report, as the other methods do; the implementation derives the file path
     * from it.
     */
    void updateToDownloadedPDFFile(HandoffReportListResponse handoffReport);
}
