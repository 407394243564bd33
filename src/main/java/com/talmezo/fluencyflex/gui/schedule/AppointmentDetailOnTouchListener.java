/*
 * Callback through which the document list reports the selected document.
 */
package com.talmezo.fluencyflex.gui.schedule;

import com.talmezo.fluencyflex.beans.Document;

public interface AppointmentDetailOnTouchListener {
	void documentSelected(Document document);
}
