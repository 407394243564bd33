package com.talmezo.fluencyflex.handoff_report_data.internal;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
import com.talmezo.fluencyflex.handoff_report_data.PDFFileHelper;

import java.util.concurrent.locks.Lock;

/**
 * Internal helper with utility methods for handoff report pdf files
 */
public interface InternalPDFFileHelper extends PDFFileHelper{

    // Lock guarding access to the pdf file
    Lock getPDFFileAccessLock();



    /**
     * Lets callers check for the file before asking for an input stream, which is null when this
     * is false.
     */
    boolean havePDFForReport(HandoffReportListResponse handoffReport);

    /**
     * Takes the report and the path of a temporary PDF file that should take its place.
     */
    boolean replacePDFFileWithFileAtPath(HandoffReportListResponse handoffReport, String pdfTempFilePath);
}
