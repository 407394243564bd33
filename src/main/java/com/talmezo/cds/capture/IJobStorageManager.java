/*
 * Wraps a native job store: jobs are added, looked up by ID, listed by author, date, external or
 * report ID, retry count or state, and cleaned up, all through native calls. Listings return ID
 * strings that getJob turns into job objects, and listeners share one lazily registered event
 * bridge guarded by this object's lock.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * <p>This class manages the storage of jobs.</p>
 *
 * Please see the C++ documentation for complete descriptions of the methods 
 * described in this documentation.
 */
public class IJobStorageManager extends RefObject {
    
    /**
     * Passed by code to cleanup and cleanupJob, e.g. cleanupJob(CleanupMode.CLEAN_ALL.intValue(),
     * id) sends 2.
     */
    public enum CleanupMode {
        /**
         * Only remove jobs from management.
         */
        CLEAN_JOBS(0),
        /**
         * Only clean the audio data
         */
        CLEAN_AUDIO(1),
        /**
         * Clean both jobs and audio data
         */
        CLEAN_ALL(2);
        
        public int intValue() { return value_; }
        
        private CleanupMode(int value) { this.value_ = value; }
        
        private final int value_;
    };
    
    protected IJobStorageManager(long pointer) { super(pointer); }
    
    // Following methods are auto-generated
    private native void
    addJobStorageManagerListener_(
            RefObject jobStorageManagerListener );
    
    private native void
    removeJobStorageManagerListener_(
            RefObject jobStorageManagerListener );
    
    
    public native void
    addJob(
            ICaptureJob newJob );
    
    public synchronized void
    addJobStorageManagerListener(
            IJobStorageManagerListener jobStorageManagerListener )
    {
        // Under the lock, only the first listener creates the bridge and registers its adapter
        // natively, so two threads adding at once cannot register twice.
        if ( this.eventBridge_ == null )
        {
            this.eventBridge_ = new JavaEventBridge();
            this.eventAdapter_ =
                    new JobStorageManagerListenerJavaAdapter( this.eventBridge_ );
            addJobStorageManagerListener_( this.eventAdapter_ );
        }
        
        this.eventBridge_.addListener( jobStorageManagerListener );
    }
    
    /**
     * The mode is a CleanupMode code and the cutoff is passed as a date string.
     */
    public native void
    cleanup(
            int cleanupMode,
            String olderThanDate );
    
    public native boolean
    cleanupJob(
            int cleanupMode,
            String jobId );
    
    @Override
    protected void finalize() throws Throwable
    {
        if ( this.eventBridge_ != null )
        {
            this.eventBridge_.removeAllListeners();
        }
        
        super.finalize();
    }
    
    public native ICaptureJob
    getJob(
            String jobId );
    
    /**
     * Returns action ID strings; listJobForAction goes the other way, from one action ID to a
     * single job ID.
     */
    public native String[]
    listActionsForJob(
            String jobId );
    
    public native String[]
    listAuthors();
    
    public native String
    listJobForAction(
            String actionId );
    
    public native String[]
    listJobs();
    
    public native String[]
    listJobsByAuthor(
            String authorId );
    
    public native String[]
    listJobsByDate(
            String startDateString,
            String endDateString );
    
    public native String[]
    listJobsByExternal(
            String externalId );
    
    public native String[]
    listJobsByReport(
            String reportId );
    
    public native String[]
    listJobsByRetry(
            int retryCount );
    
    /**
     * Expects a job state code such as ICaptureJob.JobState.DATACOMPLETE.intValue(), which is 3.
     */
    public native String[]
    listJobsByState(
            int jobState );
    
    public native void
    removeJob(
            String jobId,
            int retryCount );
    
    public synchronized void
    removeJobStorageManagerListener(
            IJobStorageManagerListener jobStorageManagerListener )
    {
        // A remove before any add finds no bridge and returns without touching native code.
        if ( this.eventBridge_ == null )
        {
            return;
        }
        
        this.eventBridge_.removeListener( jobStorageManagerListener );
    }
    
    public native void reset();
    
    /**
     * Held so the adapter registered natively stays reachable while this manager is.
     */
    private com.talmezo.cds.capture.JobStorageManagerListenerJavaAdapter
    eventAdapter_ = null;
    
    private com.jalmevan.xcalibur.util.JavaEventBridge
    eventBridge_ = null;
} /* end class IJobStorageManager */
