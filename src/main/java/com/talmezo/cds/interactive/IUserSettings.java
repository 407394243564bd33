package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native set of a user's recognizer settings, each a named property of some type.
 */
public class IUserSettings extends RefObject {
    /**
     * getPropertyType returns the type's getValue().
     */
    public enum PropertyType {
        STRING_TYPE(0);

        private final int value_;
        PropertyType(int value) { this.value_ = value; }
        public int getValue() { return value_; }
    }

    protected IUserSettings(long nativeHandle) { super(nativeHandle); }

    public native String[] getPropertyNames();

    public native int getPropertyType(String name);

    public native String getProperty(String name);

    public native void setProperty(String name, String value);
}
