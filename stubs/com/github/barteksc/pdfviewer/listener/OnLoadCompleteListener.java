// Stand-in for AndroidPdfViewer's OnLoadCompleteListener (library not served by any registry here); members the app calls only.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
