/*
 * Lists what the document-data graph exposes: a file helper plus an input and output stream for
 * each of audio, CDA and PDF. In DaggerInternalDocumentDataComponent the helpers are kept per
 * component, while each stream call returns a new object.
 */
package com.talmezo.fluencyflex.document_data.internal;

import com.talmezo.fluencyflex.document_data.audio.internal.InternalAudioFileHelper;
import com.talmezo.fluencyflex.document_data.cda.internal.InternalCDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.internal.InternalPDFFileHelper;

public interface InternalDocumentDataComponent {
    // File Helpers
    InternalAudioFileHelper audioFileHelper();
    InternalCDAFileHelper cdaFileHelper();
    InternalPDFFileHelper pdfFileHelper();

    // Streaming
    DocumentDataInputStreamPrepare audioDataInputStream();
    DocumentDataOutputStreamPrepare audioDataOutputStream();
    DocumentDataInputStreamPrepare cdaDataInputStream();
    DocumentDataOutputStreamPrepare cdaDataOutputStream();
    DocumentDataInputStreamPrepare pdfDataInputStream();
    DocumentDataOutputStreamPrepare pdfDataOutputStream();
}
