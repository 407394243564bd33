package com.talmezo.mobile;

/**
 * An editor and the text on either side of its caret when an audio tag was taken (key = left,
 * value = right).
 */
public class EditorState {
    public MMEditorAccess editorAccess;
    public String key;
    public String value;
}
