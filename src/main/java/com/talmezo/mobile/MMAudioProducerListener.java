/*
 * Defines the 21 callbacks an app implements to receive audio producer events, each carrying a
 * single string. MMAudioProducer's forwarder calls the matching method on one registered
 * implementation for every native event and drops the producer reference. A class that implements
 * this must supply all 21 methods, even for events it ignores. The meaning of each string depends
 * on the event.
 */
package com.talmezo.mobile;

public interface MMAudioProducerListener
{
	void  customMessageReceived( String jsonPayload );
	void  connectedDeviceListRequest( String message );
	void  connectedDeviceVuDataRequest( String message );
	void  unregisterAudioConsumer( String audioName );
	void  responseToConfigurationRequest( String jsonPayload );
	void  startRecordingRequestNotification( String jsonPayload );
	void  recordingDeviceSelectionRequest( String deviceName );
	void  responseToRecordingTriggersRequest( String jsonPayload );
	void  stopRecordingRequestNotification( String jsonPayload );
	void  cancelAudioProcessing( String audioName );

	void registerAudioConsumer( String jsonPayload );
	void audioListenerSpeechDetected( String deviceName );
	void audioListenerSilenceDetected( String deviceName );
	void audioListenerSpeechEnded( String deviceName );
	void audioListenerAudioLevel( String data );
	void audioListenerDeviceStateChanged( String status );
	void audioListenerAudioAlert( String status );
	void audioListenerAudioDeviceChannelChange( String changeString );
	void audioListenerAddDiagnosticAudioStream( String audioName );
	void tagAudioAsForegroundSpeechRequestNotification( String data );
	void audioListenerAudioAvailableFromUnselectedMicrophone( String subject );
}
