/*
 * Describes one dictation engine server: its name, id, address, port and code version, the
 * recognizers it offers and quality-of-service figures. Each field is held natively and reached
 * through a getter and setter pair. An object can be created empty, wrapped from a handle or read
 * from an ObjectInputStream. It is written back with write or writeObject, both of which take a
 * CodeVersion alongside the stream.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.CodeVersion;

public class DictationEngineInfo extends RefObject {
    public DictationEngineInfo() { super(DictationEngineInfo_()); }
    protected DictationEngineInfo(long nativeHandle) { super(nativeHandle); }
    /**
     * Reads the object through the static native overload that takes the stream, and the resulting
     * handle is what the superclass holds.
     */
    public DictationEngineInfo(ObjectInputStream input) { super(DictationEngineInfo_(input)); }

    public static native long DictationEngineInfo_();
    public static native long DictationEngineInfo_(ObjectInputStream stream);

    public native String getServerName();
    public native String getServerId();
    public native String getAddress();
    public native int getPort();
    public native CodeVersion getCodeVersion();
    public native RecognizerDesc[] getRecognizerDescs();
    public native DictationEngineQoS[] getQualityOfService();

    public native void setServerName(String value);
    public native void setServerId(String value);
    public native void setAddress(String value);
    public native void setPort(int value);
    public native void setCodeVersion(CodeVersion value);
    public native void setRecognizerDescs(RecognizerDesc[] value);
    public native void setQualityOfService(DictationEngineQoS[] value);

    public native void write(ObjectOutputStream stream, CodeVersion version);
    public native void writeObject(ObjectOutputStream stream, CodeVersion version);
}
