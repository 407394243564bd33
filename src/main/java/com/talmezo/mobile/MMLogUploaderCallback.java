package com.talmezo.mobile;

/**
 * Outcome of a log upload.
 */
public interface MMLogUploaderCallback {
    void failed(String error);

    void success();
}
