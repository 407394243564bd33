/*
 * Callback that MessageListAdapter uses to report taps and long presses on message rows.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import com.talmezo.fluencyflex.beans.Message;

public interface MessageListOnTouchListener {

    void messageClicked(Message message);
    void messageLongClicked(Message message);
}
