/*
 * Callbacks a client implements to receive consumer events, registered through
 * AudioConsumer.addAudioConsumerListener. Every method gets the consumer that raised the event,
 * and all but audioAvailableFromUnselectedDevice also get a string payload. The same event names
 * appear on AudioConsumerListenerJavaAdapter, which adds triggerAll.
 */
package com.talmezo.cds.audioRelay;

public interface IAudioConsumerListener {
    public void unregisterAudioProducer(AudioConsumer sender, String deviceId);

    /**
     * The only callback with no string payload, just the sender.
     */
    public void audioAvailableFromUnselectedDevice(AudioConsumer sender);

    public void responseToConnectedDeviceVuDataRequest(AudioConsumer sender, String response);

    public void recordingTriggersRequest(AudioConsumer sender, String triggers);

    public void configurationRequest(AudioConsumer sender, String configurationString);

    public void responseToConnectedDeviceListRequest(AudioConsumer sender, String devices);

    public void registerAudioProducer(AudioConsumer sender, String deviceId);

    public void deviceConnected(AudioConsumer sender, String deviceId);

    public void deviceDisconnected(AudioConsumer sender, String deviceId);

    public void customMessageReceived(AudioConsumer sender, String customMessage);

    public void deviceButtonPressed(AudioConsumer sender, String deviceId);

    public void recordingGroupChangeRequest(AudioConsumer sender, String recordingGroup);

    public void logRemoteMessage(AudioConsumer sender, String message);
}
