/*
 * Java side of a native audio relay consumer: nearly every method is a native call on the object
 * whose address RefObject holds. These calls cover connecting to a relay server, pairing,
 * selecting a recording device and exchanging messages. Events are bridged lazily: the first
 * listener creates a JavaEventBridge and a native adapter around it and registers that adapter
 * natively; later listeners only join the bridge. Adding and removing listeners is synchronized on
 * the instance, and finalization empties the bridge before the base class finalizes.
 */
package com.talmezo.cds.audioRelay;

import com.jalmevan.xcalibur.base.TlsCertificateInfo;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class AudioConsumer extends RefObject {
    private JavaEventBridge eventBridge_;
    private AudioConsumerListenerJavaAdapter eventAdapter_;

    /**
     * Instances come from this native factory; the protected constructor only wraps an address.
     */
    public native static AudioConsumer construct();

    protected AudioConsumer(long address) {
        super(address);

        this.eventBridge_ = null;
        this.eventAdapter_ = null;
    }

    public native void connectToAudioRelayServer(String hostOrIP, String pairingFileDirectory, String serialNumber,
            int port, int httpPort, String configurationString);

    public native void connect(String hostname, String username, String password, String id);

    @Pinvoke(ignore = true)
    public native void connect(String hostname, final String username, final String password, int port,
            int httpPort, TlsCertificateInfo certificateInfo);

    public native String getChannel();

    public native void disconnect();

    public native boolean isRecording();

    public native boolean isConnected();

    /**
     * Paired means native code reports a recording device name; a null name means not paired.
     */
    public boolean isPaired() {
        return getPairedRecordingDeviceName() != null;
    }

    public native String getPairedRecordingDeviceName();

    public native void selectRecordingDevice(String deviceName);

    public native void respondToRecordingTriggersRequest(String triggers);

    public native String[] getAudioRelayKeys();

    public native String getAudioRelayInfoByKey(String audioRelayKey);

    public native void sendCustomMessage(String customMessage);

    public native void respondToConfigurationRequest(String configurationString);

    public native int isLastSentSecretUnique(String secret);

    public native void sendSecretForInitialPairing(String deviceSecret);

    public native void requestConnectedDeviceVuData(String deviceName);

    public native void requestConnectedDeviceList(String messageId);

    public native void cancelAudioProcessing(String messageId);

    public native void processAudioStream();

    public native void suspend();

    public native void resume();

    public native String getStatus();

    public synchronized void addAudioConsumerListener(IAudioConsumerListener listener) {
        // Only the first listener creates the bridge and adapter, so the adapter is registered
        // natively exactly once however many listeners follow.
        if (this.eventBridge_ == null) {
            this.eventBridge_ = new JavaEventBridge();
            this.eventAdapter_ = new AudioConsumerListenerJavaAdapter(this.eventBridge_);
            addAudioConsumerListener_(this.eventAdapter_);
        }

        this.eventBridge_.addListener(listener);
    }

    public synchronized void removeAudioConsumerListener(IAudioConsumerListener listener) {
        // Before any listener has been added there is no bridge, so removal does nothing.
        if (this.eventBridge_ == null)
            return;

        this.eventBridge_.removeListener(listener);
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops every Java listener so the bridge holds none once this object is finalized.
        if (this.eventBridge_ != null) {
            this.eventBridge_.removeAllListeners();
        }

        super.finalize();
    }

    private native void removeAudioConsumerListener_(RefObject listener);

    private native void addAudioConsumerListener_(RefObject adapter);
}
