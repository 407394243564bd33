package com.talmezo.mobile;

/**
 * An editor that can give the text before its caret, the context for predictions.
 */
public interface MMTextContextProvider {
    String leftContext();
}
