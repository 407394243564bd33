/*
 * Exposes the internal handoff PDF objects: a stream for reading, a stream for writing, and the
 * helper that owns the shared file lock.
 */
package com.talmezo.fluencyflex.handoff_report_data.internal;

import com.talmezo.fluencyflex.handoff_report_data.PDFDataInputStream;
import com.talmezo.fluencyflex.handoff_report_data.PDFDataOutputStream;

public interface InternalHandoffDataComponent {
    PDFDataInputStream pdfDataInputStream();
    PDFDataOutputStream pdfDataOutputStream();
    InternalPDFFileHelper pdfFileHelper();
}
