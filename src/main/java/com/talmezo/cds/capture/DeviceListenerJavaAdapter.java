package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native-backed listener that forwards the native events of an IDeviceHandler into a JavaEventBridge. Registered once, on the first listener.
 */
public class DeviceListenerJavaAdapter extends RefObject {
    protected DeviceListenerJavaAdapter(long address) {
        super(address);
    }

    public DeviceListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(DeviceListenerJavaAdapter_(eventBridge));
    }

    public static native long DeviceListenerJavaAdapter_(JavaEventBridge eventBridge);
}
