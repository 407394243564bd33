package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * <p>Represents a job</p>
 *
 * Please see the C++ documentation for complete descriptions of the methods 
 * described in this documentation.
 */
public class ICaptureJob extends RefObject
{
    /**
     * Codes start at 1, so ordinal() is one less than intValue(): CREATED is ordinal 0 but code 1,
     * and INTERRUPTED is ordinal 7 but code 8. getState() returns the code, and
     * IJobStorageManager.listJobsByState expects the code too.
     */
    public enum JobState {
        /** The job has been created. */
        CREATED(1),
        /** The job may have information collected. */
        INCOMPLETE(2),
        /** All information has been collected for the job. */
        DATACOMPLETE(3),
        /** The job has been processed for transcription or other final processing. */
        COMPLETE(4),
        /** The job has been cancelled. */
        CANCELED(5),
        /** An action of the job failed. */
        ACTION_FAILED(6),
        /** The job has been abandoned. */
        ABANDONED(7),
        /** The job was interrupted. */
        INTERRUPTED(8);
        
        public int intValue() { return value_; }
        
        private JobState(int value) { this.value_ = value; }
        
        private final int value_;
    };


    protected ICaptureJob(long pointer) { super(pointer); }

    // Following methods are auto-generated
    private native void addJobListener_(RefObject listener);

    private native void removeJobListener_(RefObject listener);


    public native void abandon();

    public void addJobListener(final IJobListener listener) {
        // Only the first call creates the bridge and registers one adapter with the native object.
        // Each later call just adds the listener to the same bridge.
        if (this.eventBridge_ == null) {
            this.eventBridge_ = new JavaEventBridge();
            this.eventAdapter_ = new JobListenerJavaAdapter(this.eventBridge_);
            addJobListener_(this.eventAdapter_);
        }
        this.eventBridge_.addListener(listener);
    }

    @Override
    protected void finalize() throws Throwable {
        // eventBridge_ is null if no listener was ever added. The bridge's listeners are cleared
        // before the base finalizer runs.
        if (this.eventBridge_ != null) {
            this.eventBridge_.removeAllListeners();
        }
        super.finalize();
    }

    public native IAction getAction(int index);

    public native int getActionN();

    public native String getAudioCreateTime();

    public native String getAuthorId();

    public native String getCompleteTime();

    public native String getDataCompleteTime();

    public native String getExternalId();

    public native String getJobId();

    public native String getJsmId();

    public native IPatientInfo getPatientInfo();

    public native String getProperty(String name);

    public native String getReportId();

    public native int getRetryCount();

    public native int getState();

    public native String getWorktype();

    public native void interrupt();

    public native String[] listProperties();

    public void removeJobListener(final IJobListener listener) {
        // Removing before any add does nothing. Only the bridge changes, and the adapter stays
        // registered natively.
        if (this.eventBridge_ == null)
            return;
        this.eventBridge_.removeListener(listener);
    }

    public native void setAuthorId(String authorId);

    public native void setExternalId(String externalId);

    public native void setPatientInfo(IPatientInfo patientInfo);

    public native void setProperty(String name, String value);

    public native void setReportId(String reportId);

    public native void setWorktype(String workType);


    /**
     * Holding the adapter in a field keeps the object passed to addJobListener_ reachable from
     * this job.
     */
    private JobListenerJavaAdapter eventAdapter_ = null;

    private com.jalmevan.xcalibur.util.JavaEventBridge eventBridge_ = null;
}
