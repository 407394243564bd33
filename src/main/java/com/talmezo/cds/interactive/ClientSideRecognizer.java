/*
 * Local recognizer that wraps an IRecognizer together with a storage manager, created through the
 * static native ClientSideRecognizer_ with the fixed role name "local". It also exposes a user
 * manager property, a check on domain variations and session logging settings. A static reader
 * loads a SessionLog from a file path.
 */
package com.talmezo.cds.interactive;

import com.talmezo.recognition.IRecognizer;

public class ClientSideRecognizer extends LocalRecognizer {
    protected ClientSideRecognizer(long nativeHandle) { super(nativeHandle); }
    public ClientSideRecognizer(IRecognizer recognizer, IStorageManager storageManager) { super(ClientSideRecognizer_(recognizer, storageManager, "local")); }
    public static native long ClientSideRecognizer_(IRecognizer recognizer, IStorageManager storageManager, String roleName);

    public native IUserManager getUserManager();
    public native void setUserManager(IUserManager value);
    public native boolean isTrivialVariation(String cdsDomain, String baseDomain);
    public native void configureSessionLogging(int minimumImportance, int maxVerbosity, boolean alwaysFlush, boolean includeAudio, boolean includeEvents);
    /**
     * Forwards to the five-argument form with includeEvents set to true.
     */
    public void configureSessionLogging(int minimumImportance, int maxVerbosity, boolean alwaysFlush, boolean includeAudio) { configureSessionLogging(minimumImportance, maxVerbosity, alwaysFlush, includeAudio, true); }
    public static native SessionLog readSessionLog(String filePath);
}
