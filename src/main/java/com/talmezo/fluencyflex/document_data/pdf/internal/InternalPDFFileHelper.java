/*
 * Extends PDFFileHelper with replacing a document's PDF from a file path, checking whether one
 * exists, and handing out a Lock for PDF file access.
 */
package com.talmezo.fluencyflex.document_data.pdf.internal;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;

import java.util.concurrent.locks.Lock;

public interface InternalPDFFileHelper extends PDFFileHelper
{
    public boolean replacePDFFileWithFileAtPath ( Document document , String pathToNewPDF );
    public boolean havePDFForDocument ( Document document );

    public Lock getPDFFileAccessLock ( );
}
