/*
 * Callback for a tapped conversation row; the argument is the comma-joined conversation ids of
 * that row's group.
 */
package com.talmezo.fluencyflex.gui.secured_message;

public interface ConversationListOnTouchListener {
    void conversationClicked(String conversationsId);
}
