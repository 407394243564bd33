// Stand-in for AndroidPdfViewer's OnPageChangeListener (library not served by any registry here); members the app calls only.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
