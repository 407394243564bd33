package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.recognition.IUserProfile;

/**
 * Java handle to the native profile store: the records of user and group profiles in the profile
 * database, and the profiles loaded from them.
 */
public class SpeakerManager extends RefObject {

    protected SpeakerManager(long proxy) {
        super(proxy);
    }

    /**
     * The keys of all stored profiles.
     */
    public native String[] listProfiles();

    public native DbUserProfile getRecord(String key);

    public native void writeRecord(DbUserProfile record);

    /**
     * Loads the user profile with the given key.
     */
    public native IUserProfile getUserProfile(String key);

    /**
     * Loads the user profile with the given key under the given group; a null key loads the group
     * profile itself.
     */
    public native IUserProfile getUserProfile(String key, String group);

    public native void removeUserProfile(String key);

    public native void saveUserProfile(IUserProfile profile);

    /**
     * The key of the default speaker.
     */
    public native String getDefaultSpeaker();
}
