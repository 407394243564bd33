/*
 * Native-backed listener object for producer events; its public constructor asks the static native
 * factory for an address tied to a JavaEventBridge and hands it to RefObject. Its event methods
 * share names with part of IAudioProducerListener, plus triggerAll. AudioProducer creates one of
 * these, with its own bridge, when the first listener is added.
 */
package com.talmezo.cds.audioRelay;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class AudioProducerListenerJavaAdapter extends RefObject {
    /**
     * Wraps an existing native object by address, without calling the factory.
     */
    protected AudioProducerListenerJavaAdapter(long address) {
        super(address);
    }

    public AudioProducerListenerJavaAdapter(JavaEventBridge eventBridge) {
        super(AudioProducerListenerJavaAdapter_(eventBridge));
    }

    /**
     * Its long result is passed straight to RefObject as this adapter's native address.
     */
    public static native long AudioProducerListenerJavaAdapter_(JavaEventBridge eventBridge);

    public native void responseToConfigurationRequest(AudioProducer sender, String configurationString);

    public native void responseToRecordingTriggersRequest(AudioProducer sender, String triggers);

    public native void startRecordingRequestNotification(AudioProducer sender, String recordingTriggers);

    public native void customMessageReceived(AudioProducer sender, String customMessage);

    public native void unregisterAudioConsumer(AudioProducer sender, String consumerId);

    public native void recordingDeviceSelectionRequest(AudioProducer sender, String deviceId);

    public native void stopRecordingRequestNotification(AudioProducer sender, String recordingTriggers);

    public native void registerAudioConsumer(AudioProducer sender, String consumerId);

    /**
     * Unlike the other event methods, it takes no sender and no payload.
     */
    public native void triggerAll();

    public native void connectedDeviceVuDataRequest(AudioProducer sender, String choices);

    public native void cancelAudioProcessing(AudioProducer sender, String messageId);

    public native void connectedDeviceListRequest(AudioProducer sender, String requestId);
}
