/*
 * Native sample stream subtype that adds nothing to ISampleStream beyond its handle-taking
 * constructor.
 */
package com.talmezo.audio;

public class ISampleStreamScaled extends ISampleStream {

    protected ISampleStreamScaled(long objHandle) {
        super(objHandle);
    }
}
