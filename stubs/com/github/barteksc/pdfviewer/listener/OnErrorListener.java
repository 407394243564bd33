// Stand-in for AndroidPdfViewer's OnErrorListener (library not served by any registry here); members the app calls only.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
