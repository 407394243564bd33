/*
 * Callbacks a client implements to receive producer events, registered through
 * AudioProducer.addAudioProducerListener; each gets the producer that raised the event and one
 * string payload. Along with the request and notification events named on
 * AudioProducerListenerJavaAdapter, it declares audioListener events and a foreground speech
 * tagging request that the adapter has no method for. Implementers must supply every method, the
 * deprecated ones included, because the interface gives no default bodies.
 */
package com.talmezo.cds.audioRelay;

public interface IAudioProducerListener {
    public void recordingDeviceSelectionRequest(AudioProducer sender, String deviceName);

    public void responseToRecordingTriggersRequest(AudioProducer sender, String triggers);

    public void tagAudioAsForegroundSpeechRequestNotification(AudioProducer sender, String recordingTriggers);

    /**
     * The speech, silence and speech-ended events identify the audio by a channel id string.
     */
    public void audioListenerSpeechEnded(AudioProducer sender, String channelId);

    public void connectedDeviceListRequest(AudioProducer sender, String requestId);

    public void cancelAudioProcessing(AudioProducer sender, String messageId);

    public void audioListenerDeviceStateChanged(AudioProducer sender, String message);

    public void startRecordingRequestNotification(AudioProducer sender, String recordingTriggers);

    /**
     * Deprecated, but still abstract, so every implementer must still provide a body.
     */
    @Deprecated
    public void audioListenerAudioAvailableFromUnselectedMicrophone(AudioProducer sender, String deviceName);

    public void stopRecordingRequestNotification(AudioProducer sender, String recordingTriggers);

    public void audioListenerSpeechDetected(AudioProducer sender, String channelId);

    public void responseToConfigurationRequest(AudioProducer sender, String configurationString);

    public void audioListenerAddDiagnosticAudioStream(AudioProducer sender, String serializedInfo);

    public void audioListenerSilenceDetected(AudioProducer sender, String channelId);

    /**
     * Deprecated, but still abstract, so every implementer must still provide a body.
     */
    @Deprecated
    public void audioListenerAudioDeviceChannelChange(AudioProducer sender, String message);

    public void audioListenerAudioAlert(AudioProducer sender, String alertLevel);

    public void unregisterAudioConsumer(AudioProducer sender, String consumerId);

    public void registerAudioConsumer(AudioProducer sender, String consumerId);

    /**
     * Level and alert level arrive as strings, so any parsing is up to the implementer.
     */
    public void audioListenerAudioLevel(AudioProducer sender, String level);

    public void customMessageReceived(AudioProducer sender, String customMessage);

    public void connectedDeviceVuDataRequest(AudioProducer sender, String choices);
}
