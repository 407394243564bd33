package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * A class describing a recording device handler.
 *
 * For more information, see:
 * - IDeviceListener
 */
public class IDeviceHandler extends RefObject
{
    protected IDeviceHandler(long pointer) { super(pointer); }

    // Following methods are auto-generated
    private native void addDeviceListener_(RefObject listener);

    private native void removeDeviceListener_(RefObject listener);



    /**
     * Adds a listener object.
     *
     * @param listener This Listener's behavior is determined by the listener object.
     *
     * @see IDeviceListener
     */
    public void addDeviceListener(final IDeviceListener listener) {
        // Only the first call creates the bridge and registers one adapter with the native object.
        // Every later listener is just added to that bridge.
        if (this.eventBridge_ == null) {
            this.eventBridge_ = new JavaEventBridge();
            this.eventAdapter_ = new DeviceListenerJavaAdapter(this.eventBridge_);
            addDeviceListener_(this.eventAdapter_);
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

    /**
     * Retrieves enabled state of the device.
     *
     * @return TRUE if enabled, FALSE otherwise.
     */
    public native boolean isEnabled();

    /**
     * Removes a listener object.
     */
    public void removeDeviceListener(final IDeviceListener listener) {
        // Removing before any add does nothing. Removal changes only the bridge, not the native
        // registration.
        if (this.eventBridge_ == null)
            return;
        this.eventBridge_.removeListener(listener);
    }

    public native void reset();

    /**
     * Updates the display state of the device.
     *
     * @param newDisplayState The new display state.
     *
     * @return TRUE if update was successful, FALSE if an error occurred.
     */
    public native boolean setDisplayState(
        int newDisplayState);

    /**
     * Sets enabled state of the device.
     *
     * @param activate TRUE for activate, FALSE for deactivate.
     */
    public native void setEnabled(
        boolean activate);

    /**
     * Sets enabled state of the device.
     *
     * @param activate TRUE for activate, FALSE for deactivate.
     * @param reserved Reserved.
     */
    public native void setEnabled(
        boolean activate,
        int reserved);

    public native void updateStatus();


    /**
     * Holding the adapter in a field keeps the object passed to addDeviceListener_ reachable from
     * this handler.
     */
    private DeviceListenerJavaAdapter eventAdapter_ = null;

    private com.jalmevan.xcalibur.util.JavaEventBridge eventBridge_ = null;
}
