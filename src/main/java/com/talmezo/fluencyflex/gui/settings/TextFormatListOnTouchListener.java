/*
 * Callback through which TextFormatListAdapter reports the format the user picked or resized.
 */
package com.talmezo.fluencyflex.gui.settings;

import com.talmezo.fluencyflex.beans.TextFormat;

public interface TextFormatListOnTouchListener {
    void formatSelected(TextFormat format);
}
