/*
 * Creates native recognizers in two ways: by name, or by loading one from an object stream. Both
 * ways take a resource manager.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.base.IResourceManager;

public final class RecognizerFactory extends RefObject {

    protected RecognizerFactory(long objHandle) {
        super(objHandle);
    }

    public static native IRecognizer construct(String name, IResourceManager resourceManager);

    public static native IRecognizer loadObject(ObjectInputStream in, IResourceManager resourceManager);
}
