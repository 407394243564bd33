/*
 * Java side of a native audio relay producer: nearly every method is a native call on the object
 * whose address RefObject holds. These calls cover connecting to a relay host with the session
 * identifiers, recording control, gain and compression, device signals and replies to consumer
 * requests. Events are bridged lazily: the first listener creates a JavaEventBridge and a native
 * adapter and registers that adapter natively; later listeners only join the bridge. Adding and
 * removing listeners is synchronized on the instance, and finalization empties the bridge before
 * the base class finalizes.
 */
package com.talmezo.cds.audioRelay;

import com.jalmevan.xcalibur.base.TlsCertificateInfo;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class AudioProducer extends RefObject {
    private JavaEventBridge eventBridge_;
    private AudioProducerListenerJavaAdapter eventAdapter_;

    /**
     * Instances come from this native factory; the protected constructor only wraps an address.
     */
    public native static AudioProducer construct();

    protected AudioProducer(long address) {
        super(address);

        this.eventBridge_ = null;
        this.eventAdapter_ = null;
    }

    public native void logRemoteMessage(String message);

    public native void connect(String hostname, int port, String cvId, String natsServerURI,
            String associationId, String sessionId, String itkEndpoint, String discoveryInterval);

    /**
     * TLS variant with an explicit port and an ITK endpoint, but no discovery interval.
     */
    @Pinvoke(ignore = true)
    public native void connect(final String hostname, int port, final TlsCertificateInfo certificateInfo,
            final String cvId, final String natsServerURI, final String associationId,
            final String sessionId, final String itkEndpoint);

    /**
     * Same as the overload above but with no port argument.
     */
    @Pinvoke(ignore = true)
    public native void connect(final String hostname, final TlsCertificateInfo certificateInfo,
            final String cvId, final String natsServerURI, final String associationId,
            final String sessionId, final String itkEndpoint);

    /**
     * Takes a host and port pair of its own and an extra string ahead of the session identifiers,
     * with no ITK endpoint.
     */
    @Pinvoke(ignore = true)
    public native void connect2(final String int2200host, int int2200port, final TlsCertificateInfo certificateInfo, final String str, final String cvId, final String natsServerURI, final String associationId, final String sessionId);

    public native void disconnect();

    public native boolean isRecording();

    public native boolean isConnected();

    public native boolean isPaired();

    public native String getRecordingDevice();

    public native String getCurrentRecordingGroup();

    public native void setCurrentRecordingGroup(String recordingGroup);

    public native void setRecordingDevice(String recordingDevice);

    public native void sendCustomMessage(String message);

    public native void signalDeviceButtonPress(String sender);

    public native void signalDeviceConnected(String sender);

    public native void signalDeviceDisconnected(String sender);

    public native void requestAuthorIdForInitialPairing(String deviceName);

    public native void requestConfiguration(String message);

    /**
     * Looks up relay info by position, whereas AudioConsumer looks it up by key.
     */
    public native String getAudioRelayInfoByIndex(int audioRelayIndex);

    public native void startAggressiveGainAdjustment();

    public native void requestRecordingTriggers(String triggers);

    public native String getAuthorId();

    public native int getRecordingGainLocal();

    public native String getLoginName();

    public native void respondToConnectedDeviceVuDataRequest(String response);

    public native void updateAudioProducerInfo(String authorId, String loginName, String groupName, String role);

    public native String getStatus();

    public native int getCurrentTransmissionLagInMs();

    /**
     * The Java side passes the int through unchecked, so any range rule is left to native code.
     */
    public native void setRecordingGain(int percentage);

    public native void setCompressionParameters(int ratio, int factor, boolean enabled);

    public native float getLpower();

    public native void suspendRecording();

    public native void respondToConnectedDeviceListRequest(String response);

    public native void endAggressiveGainAdjustment();

    public native void ping();

    public native void resumeRecording();

    public synchronized void addAudioProducerListener(IAudioProducerListener listener) {
        // Only the first listener creates the bridge and adapter, so the adapter is registered
        // natively exactly once however many listeners follow.
        if (this.eventBridge_ == null) {
            this.eventBridge_ = new JavaEventBridge();
            this.eventAdapter_ = new AudioProducerListenerJavaAdapter(this.eventBridge_);
            addAudioProducerListener_(this.eventAdapter_);
        }

        this.eventBridge_.addListener(listener);
    }

    public synchronized void removeAudioProducerListener(IAudioProducerListener listener) {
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

    private native void removeAudioProducerListener_(RefObject listener);

    private native void addAudioProducerListener_(RefObject adapter);
}
