package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.WordInfo;

/**
 * Java handle to a native record of a user or group profile in the profile database: its key,
 * speaker and variant names, parent group, properties, new words and word activations.
 */
public class DbUserProfile extends RefObject {

    protected DbUserProfile(long proxy) {
        super(proxy);
    }

    public DbUserProfile(String key, boolean isGroup) {
        super(DbUserProfile_(key, isGroup));
    }

    private static native long DbUserProfile_(String key, boolean isGroup);

    public native String getKey();

    public native void setKey(String key);

    public native String getSpeakerName();

    public native void setSpeakerName(String name);

    public native String getVariantName();

    public native void setVariantName(String name);

    public native boolean isGroup();

    public native void setGroup(boolean isGroup);

    /**
     * The key of the parent group profile, or null.
     */
    public native String getParentGroup();

    public native void setParentGroup(String key);

    /**
     * Sets the profile whose data this one inherits; null keeps only the profile's own data.
     */
    public native void setParentProfile(DbUserProfile parent);

    /**
     * A deep copy of this record.
     */
    public native Object copy();

    /**
     * Takes over the data of the given record.
     */
    public native void joinData(DbUserProfile record);

    public native float getFloat(String name, float defaultValue);

    public native void setProperty(String name, float value);

    public native WordInfo[] getNewWords();

    public native void newWord(WordInfo word);

    public native void removeNewWord(WordInfo word);

    /**
     * The words added to and removed from the named dictionary; null names the default one.
     */
    public native WordActivation getWordActivation(String dictionaryName);
}
