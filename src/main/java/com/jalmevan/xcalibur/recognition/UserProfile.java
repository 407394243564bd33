package com.jalmevan.xcalibur.recognition;

import com.talmezo.recognition.IUserProfile;

/**
 * Java handle to a native user profile loaded from the profile database.
 */
public class UserProfile extends IUserProfile {

    protected UserProfile(long proxy) {
        super(proxy);
    }

    /**
     * The database record the profile was loaded from.
     */
    public native DbUserProfile getDbUserProfile();
}
