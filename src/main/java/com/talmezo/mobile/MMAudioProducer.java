/*
 * Wraps the native AudioProducer for the app. Construction creates the native producer and
 * registers a forwarder that passes each of its events on to one app-supplied
 * MMAudioProducerListener. App calls go straight through to the native producer. Most request,
 * configuration and getter calls catch any Exception, log it through MMMobile.logMessage and
 * return 0 or null, so the caller never sees the failure. The connect overloads, disconnect, the
 * connection and pairing checks, the recording controls and the login, author and relay-info
 * getters let exceptions propagate to the caller. Events that arrive before setDelegate is called
 * are dropped.
 */
package com.talmezo.mobile;

import com.talmezo.cds.audioRelay.AudioProducer;
import com.talmezo.cds.audioRelay.IAudioProducerListener;

public class MMAudioProducer
{
    /**
     * Assigned once in the constructor and never replaced; every call and every registered event
     * goes through this one native instance.
     */
    private AudioProducer mProducer;

    // Forwards native producer callbacks to the delegate, if one is set
    class ListenerForwarder implements IAudioProducerListener
    {
        /**
         * Public and null until setDelegate stores a listener; each callback reads it again, so a
         * change applies to the next event.
         */
        public MMAudioProducerListener delegate = null;

        /**
         * Each override drops the producer argument and passes only the message string to the
         * delegate; with no delegate the event is ignored.
         */
        @Override
        public void tagAudioAsForegroundSpeechRequestNotification(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.tagAudioAsForegroundSpeechRequestNotification( message );
        }

        @Override
        public void audioListenerAudioAvailableFromUnselectedMicrophone(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerAudioAvailableFromUnselectedMicrophone( message );
        }

        @Override
        public void audioListenerAddDiagnosticAudioStream(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerAddDiagnosticAudioStream( message );
        }

        @Override
        public void audioListenerAudioAlert(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerAudioAlert( message );
        }

        @Override
        public void audioListenerAudioDeviceChannelChange(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerAudioDeviceChannelChange( message );
        }

        @Override
        public void audioListenerAudioLevel(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerAudioLevel( message );
        }

        @Override
        public void audioListenerSpeechDetected(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerSpeechDetected( message );
        }

        @Override
        public void audioListenerDeviceStateChanged(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerDeviceStateChanged( message );
        }

        @Override
        public void audioListenerSilenceDetected(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerSilenceDetected( message );
        }

        @Override
        public void audioListenerSpeechEnded(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.audioListenerSpeechEnded( message );
        }

        @Override
        public void customMessageReceived(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.customMessageReceived( message );
        }

        @Override
        public void cancelAudioProcessing(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.cancelAudioProcessing( message );
        }

        @Override
        public void connectedDeviceListRequest(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.connectedDeviceListRequest( message );
        }

        @Override
        public void connectedDeviceVuDataRequest(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.connectedDeviceVuDataRequest( message );
        }

        @Override
        public void recordingDeviceSelectionRequest(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.recordingDeviceSelectionRequest( message );
        }

        @Override
        public void registerAudioConsumer(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.registerAudioConsumer( message );
        }

        @Override
        public void responseToConfigurationRequest(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.responseToConfigurationRequest( message );
        }

        @Override
        public void responseToRecordingTriggersRequest(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.responseToRecordingTriggersRequest( message );
        }

        @Override
        public void startRecordingRequestNotification(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.startRecordingRequestNotification( message );
        }

        @Override
        public void stopRecordingRequestNotification(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.stopRecordingRequestNotification( message );
        }

        @Override
        public void unregisterAudioConsumer(AudioProducer producer, String message) {
            if ( delegate != null ) delegate.unregisterAudioConsumer( message );
        }
    }

    /**
     * A field initializer runs before the constructor body, so this forwarder already exists when
     * the constructor registers it with the native producer.
     */
    private ListenerForwarder helper = new ListenerForwarder();

    public MMAudioProducer() {
        mProducer = AudioProducer.construct();
        // This registration is what routes native events to the forwarder; without it setDelegate
        // would never receive anything.
        mProducer.addAudioProducerListener( helper );
    }

    /**
     * Keeps only one delegate: a new one replaces the old, and passing null stops forwarding
     * without unregistering the forwarder from the native producer.
     */
    public void setDelegate( MMAudioProducerListener newDelegate ){
        helper.delegate = newDelegate;
    }

    /**
     * The try/catch here, repeated in the other guarded methods, catches any Exception, including
     * runtime ones, and logs the method name with the exception's localized message, then returns
     * normally, so the caller cannot tell that the request failed.
     */
    public void requestConfiguration( String serviceName ){
        try{
            mProducer.requestConfiguration( serviceName );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "requestConfiguration raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    public void requestRecordingTriggers( String serviceName ){
        try{
            mProducer.requestRecordingTriggers( serviceName );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "requestRecordingTriggers raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    /**
     * The incoming message is passed to the native producer unchanged; any reply is up to the
     * native producer, not this wrapper.
     */
    public void respondToConnectedDeviceListRequest( String incomingMessage ){
        try{
            mProducer.respondToConnectedDeviceListRequest( incomingMessage );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "respondToConnectedDeviceListRequest raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    public void respondToConnectedDeviceVuDataRequest( String incomingMessage ){
        try{
            mProducer.respondToConnectedDeviceVuDataRequest( incomingMessage );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "respondToConnectedDeviceVuDataRequest raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    public void signalDeviceButtonPress( String buttonName ){
        try{
            mProducer.signalDeviceButtonPress( buttonName );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "signalDeviceButtonPress raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    public void logRemoteMessage( String message ){
        try{
            mProducer.logRemoteMessage( message );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "logRemoteMessage raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    public void setCurrentRecordingGroup( String groupName ){
        try{
            mProducer.setCurrentRecordingGroup( groupName );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "setCurrentRecordingGroup raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    /**
     * All three values are passed as given, with no range checks here; any rejection by the native
     * producer only shows up as a log line.
     */
    public void setCompressionParameters( int bitRate, int preferredPayloadSizeInBytes, boolean encryptPayloads ){
        try{
            mProducer.setCompressionParameters( bitRate, preferredPayloadSizeInBytes, encryptPayloads );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "setCompressionParameters raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    public void signalDeviceConnected( String deviceName ){
        try{
            mProducer.signalDeviceConnected( deviceName );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "signalDeviceConnected raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    public void signalDeviceDisconnected( String deviceName ){
        try{
            mProducer.signalDeviceDisconnected( deviceName );
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "signalDeviceDisconnected raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
        }
    }

    /**
     * certificate.mCertificateInfo is read before the native call, so a null certificate throws
     * NullPointerException. This method has no try/catch, so connection errors from the native
     * producer reach the caller.
     */
    public void connect( String serverName, MMTlsCertificateInfo certificate, String appType, String authorId, String userId, String password, String deviceName ){
        mProducer.connect(
                serverName,
                certificate.mCertificateInfo,
                appType,
                authorId,
                userId,
                password,
                deviceName
        );
    }

    /**
     * Same as the overload above but calls the native connect2 with an explicit port; its failures
     * propagate to the caller in the same way.
     */
    public void connect( String serverName, int port, MMTlsCertificateInfo certificate, String appType, String authorId, String userId, String password, String deviceName ){
        mProducer.connect2(
                serverName,
                port,
                certificate.mCertificateInfo,
                appType,
                authorId,
                userId,
                password,
                deviceName
        );
    }

    /**
     * On failure this returns 0, which cannot be told apart from a real reading of 0.
     */
    public float getLpower(){
        try{
            return mProducer.getLpower();
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "getLpower raised exception (probably due to old FD): " + ex.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * A failure returns 0 ms, which reads the same as a real lag of 0 ms.
     */
    public int getCurrentTransmissionLagInMs(){
        try{
            return mProducer.getCurrentTransmissionLagInMs();
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "getCurrentTransmissionLagInMs raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
            return 0;
        }
    }

    /**
     * Not guarded, so exceptions reach the caller. The forwarder stays registered and the delegate
     * stays set after disconnecting.
     */
    public void disconnect(){
        mProducer.disconnect();
    }

    /**
     * isConnected, isPaired and isRecording pass the native answer through directly, and their
     * exceptions are not caught.
     */
    public boolean isConnected(){
        return mProducer.isConnected();
    }

    public boolean isPaired(){
        return mProducer.isPaired();
    }

    /**
     * Passes the device name through unguarded; any result comes back only through the listener
     * callbacks, if the native producer sends one.
     */
    public void requestAuthorIdForInitialPairing( String deviceName ){
        mProducer.requestAuthorIdForInitialPairing( deviceName );
    }

    public boolean isRecording(){
        return mProducer.isRecording();
    }

    public void setRecordingDevice( String deviceName ){
        try{
            throw new Exception( "not supported" );
        }
        catch( Exception ex ){
            ex.printStackTrace();
        }
    }

    public String getRecordingDevice(){
        try{
            throw new Exception( "not supported" );
        }
        catch( Exception ex ){
            ex.printStackTrace();
            return null;
        }
    }

    public String getStatus(){
        try{
            throw new Exception( "not supported" );
        }
        catch( Exception ex ){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The login name and author ID getters are not guarded, so a native exception reaches the
     * caller.
     */
    public String getLoginName(){
        return mProducer.getLoginName();
    }

    public String getAuthorId(){
        return mProducer.getAuthorId();
    }

    /**
     * A null result can mean either that the native producer returned null or that it threw an
     * exception, which is logged.
     */
    public String getCurrentRecordingGroup(){
        try{
            return mProducer.getCurrentRecordingGroup();
        }
        catch ( Exception ex ){
            MMMobile.logMessage( "getCurrentRecordingGroup raised exception (probably due to old FD): " + ex.getLocalizedMessage() );
            return null;
        }
    }

    /**
     * suspendRecording and resumeRecording go straight to the native producer with no exception
     * handling.
     */
    public void suspendRecording(){
        mProducer.suspendRecording();
    }

    public void resumeRecording(){
        mProducer.resumeRecording();
    }

    /**
     * The index is passed through without a bounds check here; how an out-of-range index is
     * handled is up to the native producer.
     */
    public String getAudioRelayInfoByIndex( int index ){
        return mProducer.getAudioRelayInfoByIndex( index );
    }
}
