/*
 * Native-backed listener object for consumer events; its public constructor asks the static native
 * factory for an address tied to a JavaEventBridge and hands it to RefObject. Its event methods
 * use the same names as IAudioConsumerListener, plus triggerAll. AudioConsumer creates one of
 * these, with its own bridge, when the first listener is added.
 */
package com.talmezo.cds.audioRelay;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class AudioConsumerListenerJavaAdapter extends RefObject {
    /**
     * Wraps an existing native object by address, without calling the factory.
     */
    protected AudioConsumerListenerJavaAdapter(long address) {
        super(address);
    }

    public AudioConsumerListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(AudioConsumerListenerJavaAdapter_(eventBridge));
    }

    /**
     * Its long result is passed straight to RefObject as this adapter's native address.
     */
    public static native long AudioConsumerListenerJavaAdapter_(JavaEventBridge eventBridge);

    public native void registerAudioProducer(AudioConsumer sender, String deviceName);

    public native void unregisterAudioProducer(AudioConsumer sender, String deviceName);

    public native void deviceConnected(AudioConsumer sender, String deviceId);

    /**
     * Unlike the other event methods, it takes no sender and no payload.
     */
    public native void triggerAll();

    public native void recordingGroupChangeRequest(AudioConsumer sender, String audioRecordingGroup);

    public native void audioAvailableFromUnselectedDevice(AudioConsumer sender);

    public native void recordingTriggersRequest(AudioConsumer sender, String triggers);

    public native void customMessageReceived(AudioConsumer sender, String customMessage);

    public native void configurationRequest(AudioConsumer sender, String configurationString);

    public native void deviceButtonPressed(AudioConsumer sender, String deviceId);

    public native void deviceDisconnected(AudioConsumer sender, String deviceId);

    public native void responseToConnectedDeviceListRequest(AudioConsumer sender, String devices);

    public native void logRemoteMessage(AudioConsumer sender, String message);

    public native void responseToConnectedDeviceVuDataRequest(AudioConsumer sender, String response);
}
