package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;

/**
 * A static object that handles the output of diagnostic information
 */
@Pinvoke(isStatic=true)
public final class CaptureLog extends RefObject {

    /**
     * Java code never creates instances: the constructor is private, and the class is marked
     * static for Pinvoke, so only the static native methods are used. The deprecated enable
     * methods take no append flag, file size, file count, timestamp format or mask. The longer
     * overloads set these explicitly. setLogThreshold makes later statements below the threshold
     * be ignored.
     */
    private CaptureLog(long pointer) { super(pointer); }


    /**
     * Enables capture logging and opens an encrypted log file
     *
     * @param logFile A file to write logging to
     * @param encryptionKeyFile The path to the encryption key data file.
     * @param encryptionPassword The password for the encryption key file.
     */
    @Deprecated
    public native static void
    enableLoggingByEncryptedFile(
        String logFile,
        String encryptionKeyFile,
        String encryptionPassword);

    /**
     * Enables capture logging and opens an encrypted log file.
     *
     * @param logFile A file to write logging to.
     * @param encryptionKeyFile The path to the encryption key data file.
     * @param encryptionPassword The password for the encryption key file.
     * @param append Whether to append to the existing file (<code>true</code>)
     *     or overwrite the file (<code>false</code>).
     * @param maximumFileSize The maximum log file size.
     * @param maximumFiles The maximum number of backup files to keep.
     * @param timestampFormat A date formatting string.
     * @param loggingMask A bitwise mask for debugging message types.
     */
    public native static void
    enableLoggingByEncryptedFile(
        String logFile,
        String encryptionKeyFile,
        String encryptionPassword,
        boolean append,
        long maximumFileSize,
        long maximumFiles,
        String timestampFormat,
        long loggingMask);
    
    /**
     * Enables capture logging and initializes logging
     * from environment variables
     */
    public native static void enableLoggingByEnvironment();

    /**
     * Enables capture logging and opens a log file
     *
     * @param logFile A file to write logging to
     */
    @Deprecated
    public native static void enableLoggingByFile(String logFile);

    /**
     * Enables capture logging and opens a log file.
     *
     * @param logFile A file to write logging to.
     * @param append Whether to append to the existing file (<code>true</code>)
     *     or overwrite the file (<code>false</code>).
     * @param maximumFileSize The maximum log file size.
     * @param maximumFiles The maximum number of backup files to keep.
     * @param timestampFormat A date formatting string.
     * @param loggingMask A bitwise mask for debugging message types.
     */
    public native static void
    enableLoggingByFile(
        String logFile,
        boolean append,
        long maximumFileSize,
        long maximumFiles,
        String timestampFormat,
        long loggingMask);
    
    /**
     * Set the logging threshold.
     *
     * Log statements below this threshold will be ignored.
     *
     * @param threshold The new threshold.
     */
    public native static void
    setLogThreshold(int threshold);

    /**
     * Writes to the log
     */
    public native static void
    writeLine(String statement);

} /* end class CaptureLog */
