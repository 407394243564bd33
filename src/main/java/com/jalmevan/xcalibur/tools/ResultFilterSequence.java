package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.recognition.ResultFilter;

/**
 * Java handle to a native sequence of result filters, applied in order.
 */
public class ResultFilterSequence extends ResultFilter {

    protected ResultFilterSequence(long proxy) {
        super(proxy);
    }
}
