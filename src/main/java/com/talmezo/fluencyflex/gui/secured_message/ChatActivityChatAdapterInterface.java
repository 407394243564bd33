package com.talmezo.fluencyflex.gui.secured_message;

/**
 * Callback for setting an inline image from the chat adapter.
 */
public interface ChatActivityChatAdapterInterface {
    /**
     * Receives the raw bytes of the image to show inline.
     */
    public void setInlineImage(byte[] inlineImageBytes);
}
