/*
 * Dagger component interface listing the document data objects the app can obtain: interactive and
 * plain capture helpers, local storage location providers and file helpers for audio, CDA and PDF
 * data, and DocumentDataFileHelper. The implementation decides whether each accessor returns a
 * shared or a new instance; DaggerDocumentDataComponent caches all of them except captureHelper.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.audio.CaptureHelper;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.document_data.audio.LocalAudioStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.cda.LocalCDAStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.pdf.LocalPDFStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;

public interface DocumentDataComponent {

    InteractiveCaptureHelper interactiveCaptureHelper();

    CaptureHelper captureHelper();

    LocalAudioStorageLocationProvider localAudioStorage();

    LocalCDAStorageLocationProvider localCDAStorage();

    LocalPDFStorageLocationProvider localPDFStorage();

    AudioFileHelper audioFileHelper();

    CDAFileHelper cdaFileHelper();

    PDFFileHelper pdfFileHelper();

    DocumentDataFileHelper documentDataFileHelper();

}
