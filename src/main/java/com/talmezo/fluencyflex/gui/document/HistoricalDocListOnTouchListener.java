/*
 * Callback through which a list reports the historical document whose row was tapped.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.beans.HistoricalDocument;

public interface HistoricalDocListOnTouchListener{
    void documentClicked(HistoricalDocument document);
}
