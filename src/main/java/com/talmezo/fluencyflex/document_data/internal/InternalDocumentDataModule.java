/*
 * Supplies the concrete classes behind the document-data graph: three file helpers and an input
 * and output stream for each of audio, CDA and PDF. Every method builds a new object on each call,
 * so sharing is left to the caller. DaggerInternalDocumentDataComponent keeps the helpers but not
 * the streams. The methods are package-private, so they are reached only from this package,
 * through the component and the factories.
 */
package com.talmezo.fluencyflex.document_data.internal;

import com.talmezo.fluencyflex.document_data.audio.AudioDataInputStream;
import com.talmezo.fluencyflex.document_data.audio.AudioDataOutputStream;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelperImpl;
import com.talmezo.fluencyflex.document_data.audio.internal.InternalAudioFileHelper;
import com.talmezo.fluencyflex.document_data.cda.CDADataInputStream;
import com.talmezo.fluencyflex.document_data.cda.CDADataOutputStream;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelperImpl;
import com.talmezo.fluencyflex.document_data.cda.internal.InternalCDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFDataInputStream;
import com.talmezo.fluencyflex.document_data.pdf.PDFDataOutputStream;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelperImpl;
import com.talmezo.fluencyflex.document_data.pdf.internal.InternalPDFFileHelper;

public class InternalDocumentDataModule {
    static final String AUDIO = "Audio";
    static final String CDA = "CDA";
    static final String PDF = "PDF";


    InternalAudioFileHelper provideInternalAudioFileHelper() {
        return new AudioFileHelperImpl();
    }

    InternalCDAFileHelper provideInternalCDAFileHelper() {
        return new CDAFileHelperImpl();
    }

    InternalPDFFileHelper provideInternalPDfFileHelper() {
        return new PDFFileHelperImpl();
    }

    /**
     * A new stream per call means two callers never share position, size or hash state.
     */
    DocumentDataInputStreamPrepare provideAudioDataInputStream() {
        return new AudioDataInputStream();
    }

    DocumentDataOutputStreamPrepare provideAudioDataOutputStream() {
        return new AudioDataOutputStream();
    }

    DocumentDataInputStreamPrepare provideCdaDataInputStream() {
        return new CDADataInputStream();
    }

    DocumentDataOutputStreamPrepare provideCdaDataOutputStream() {
        return new CDADataOutputStream();
    }

    DocumentDataInputStreamPrepare providePDFDataInputStream() {
        return new PDFDataInputStream();
    }

    DocumentDataOutputStreamPrepare providePDFDataOutputStream() {
        return new PDFDataOutputStream();
    }
}
