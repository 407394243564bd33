package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.beans.HistoricalDocument;

/**
 * A callback class that is implemented to handle user action on document list.
 */
public interface HistoricalDocumentListOnTouchListener {

    /**
     * Clicked a document in a list.
     *
     * @param document document that has been clicked.
     */
    void documentClicked(HistoricalDocument document);

    /**
     * Long-clicked a document in a list.
     *
     * @param document document that has been long-clicked.
     */
    void documentLongClicked(HistoricalDocument document);
}
