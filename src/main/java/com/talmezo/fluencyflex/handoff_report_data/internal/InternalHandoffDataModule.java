/*
 * Supplies the concrete PDF objects. Each method builds a new instance on every call; the
 * component decides whether an instance is reused, and it reuses only the file helper.
 */
package com.talmezo.fluencyflex.handoff_report_data.internal;

import com.talmezo.fluencyflex.handoff_report_data.PDFDataInputStream;
import com.talmezo.fluencyflex.handoff_report_data.PDFDataOutputStream;
import com.talmezo.fluencyflex.handoff_report_data.PDFFileHelperImpl;

public class InternalHandoffDataModule {

    PDFDataInputStream provideAttachmentDataInputStream() {
        return new PDFDataInputStream() ;
    }

    PDFDataOutputStream provideAttachmentDataOutputStream(){
        return new PDFDataOutputStream();
    }

    InternalPDFFileHelper provideInternalAttachmentFileHelper(){
        return new PDFFileHelperImpl();
    }
}
