/*
 * Callback that receives the Document behind a click or a long click in a document list.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.beans.Document;

public interface DocumentListOnTouchListener {
    void documentClicked(Document selectedDocument);
    void documentLongClicked(Document selectedDocument);
}
