/*
 * Wraps a native action object: plain getters and abandon() go straight to native code, while Java
 * listeners are fanned out through one event bridge that is registered with the native side on
 * first use. State and type come back as raw ints, which callers match against the intValue()
 * codes of the nested enums.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Used for automatic uploading
 *
 * For more information see:
 * - IActionListener
 */
public class IAction extends RefObject
{
    /**
     * Codes returned by getActionType(); compare with intValue(), e.g. a return of 2 means BATCH.
     */
    public enum ActionType
    {
        /** Local storage only (no upload). */
        LOCAL(0),
        /** Live upload. */
        LIVE(1),
        /** Batch upload. */
        BATCH(2),
        /** Remote storage. */
        REMOTE(3);

        public int intValue() { return value_; }

        private ActionType(final int value) { this.value_ = value; }

        private final int value_;
    };


    /**
     * The codes skip 1 and 5, so ordinal() differs from intValue() from PROCESSING on (PROCESSING
     * has ordinal 1 but code 2); match getState() only against intValue().
     */
    public enum ActionState
    {
        /** Created. */
        CREATED(0),
        /** Processing. */
        PROCESSING(2),
        /** Done, successful. */
        DONE(3),
        /** Failed. */
        FAILED(4),
        /** Abandoned. */
        ABANDONED(6),
        /** Interrupted. */
        INTERRUPTED(7);

        public int intValue() { return value_; }

        private ActionState(final int value) { this.value_ = value; }

        private final int value_;
    };


    protected IAction(long pointer) { super(pointer); }

    // Following methods are auto-generated
    private native void addActionListener_(RefObject listener);

    private native void removeActionListener_(RefObject listener);


    public native void abandon();

    /**
     * Adds a listener for listening to events on this object
     *
     * @see IActionListener
     */
    public synchronized void addActionListener(final IActionListener listener) {
        // Only the first listener creates the bridge and adapter and registers the adapter
        // natively; later listeners are just added to the bridge, so the native side sees one
        // registration.
        if (this.eventBridge_ == null) {
            this.eventBridge_ = new JavaEventBridge();
            this.eventAdapter_ = new EditStreamLiveUploadActionListenerJavaAdapter(this.eventBridge_);
            addActionListener_(this.eventAdapter_);
        }
        this.eventBridge_.addListener(listener);
    }

    @Override
    protected void finalize() throws Throwable {
        if (this.eventBridge_ != null) {
            this.eventBridge_.removeAllListeners();
        }
        super.finalize();
    }

    public native String getActionId();

    public native int getActionType();

    public native String getAudioCreateTime();

    public native String getDisplayName();

    public native String getFailureReason();

    public native String getFinalizedTime();

    public native String getJobId();

    public native int getRetryCount();

    public native int getState();

    /**
     * Removes an action listener
     *
     * @see IActionListener
     */
    public synchronized void removeActionListener(final IActionListener listener) {
        // Removing before any add has nothing to remove from; removing the last listener only
        // empties the bridge and leaves the adapter registered natively.
        if (this.eventBridge_ == null) {
            return;
        }
        this.eventBridge_.removeListener(listener);
    }


    private EditStreamLiveUploadActionListenerJavaAdapter eventAdapter_ = null;

    private com.jalmevan.xcalibur.util.JavaEventBridge eventBridge_ = null;
}
