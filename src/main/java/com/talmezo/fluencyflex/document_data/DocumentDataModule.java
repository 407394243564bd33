/*
 * Provider methods that bind each document data interface to its concrete implementation by
 * constructing a new Impl object on every call. These package-private methods are reached through
 * the DocumentDataModule_*Factory classes and DaggerDocumentDataComponent. Whether a result is
 * shared depends on the component, which caches all results except the capture helper.
 */
package com.talmezo.fluencyflex.document_data;

import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelperImpl;
import com.talmezo.fluencyflex.document_data.audio.CaptureHelper;
import com.talmezo.fluencyflex.document_data.audio.CaptureHelperImpl;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelperImpl;
import com.talmezo.fluencyflex.document_data.audio.LocalAudioStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.audio.LocalAudioStorageLocationProviderImpl;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelperImpl;
import com.talmezo.fluencyflex.document_data.cda.LocalCDAStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.cda.LocalCDAStorageLocationProviderImpl;
import com.talmezo.fluencyflex.document_data.pdf.LocalPDFStorageLocationProvider;
import com.talmezo.fluencyflex.document_data.pdf.LocalPDFStorageLocationProviderImpl;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelperImpl;

/**
 * The module holds no state, so the default instance created by the component builder behaves like
 * any other.
 */
public class DocumentDataModule {

    /**
     * Each call returns a fresh object; any sharing happens in the component.
     */
    InteractiveCaptureHelper provideInteractiveCaptureHelper () {
        return new InteractiveCaptureHelperImpl();
    }

    /**
     * DaggerDocumentDataComponent calls this directly on every captureHelper() call, so each
     * caller gets its own CaptureHelperImpl.
     */
    CaptureHelper provideCaptureHelper () {
        return new CaptureHelperImpl();
    }

    LocalAudioStorageLocationProvider provideLocalAudioStorageLocationProvider () {
        return new LocalAudioStorageLocationProviderImpl();
    }

    LocalCDAStorageLocationProvider provideLocalCDAStorageLocationProvider () {
        return new LocalCDAStorageLocationProviderImpl();
    }

    LocalPDFStorageLocationProvider provideLocalPDFStorageLocationProvider () {
        return new LocalPDFStorageLocationProviderImpl();
    }

    AudioFileHelper provideAudioFileHelper () {
        return new AudioFileHelperImpl();
    }

    CDAFileHelper provideCDAFileHelper () {
        return new CDAFileHelperImpl();
    }

    PDFFileHelper providePDFFileHelper () {
        return new PDFFileHelperImpl();
    }


}
