package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native filter that turns the raw tokens of a recognition result into the
 * tokens shown to the user.
 */
public class ResultFilter extends RefObject {

    protected ResultFilter(long proxy) {
        super(proxy);
    }

    /**
     * Writes this filter into an already open stream, as one object.
     */
    public native void saveObject(ObjectOutputStream os);

    /**
     * Writes this filter into the given file, as one object.
     */
    public void saveObject(String fileName) {
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(fileName));
        try {
            saveObject(os);
        } finally {
            os.close();
        }
    }
}
