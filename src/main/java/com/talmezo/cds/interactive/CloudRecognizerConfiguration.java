/*
 * Holds the settings a cloud recognizer uses to reach servers: channel, connection details,
 * timeouts and retry counts, recognizer addresses, client details and weights for choosing among
 * candidates. Instances come from CloudFactory's construct methods, since the only constructor
 * takes an existing native handle. Enum choices are passed as plain ints; for example,
 * setSelectionMethodology(SelectionMethodology.LOAD_BALANCING.intValue()) sends 1.
 */
package com.talmezo.cds.interactive;

public class CloudRecognizerConfiguration extends AudioConfiguration {
    /**
     * Codes accepted by setSelectionMethodology through intValue.
     */
    public enum SelectionMethodology {
        RANDOM(0),
        LOAD_BALANCING(1),
        EAGER_THRESHOLD(2);

        private final int value_;
        SelectionMethodology(int value) { this.value_ = value; }
        public int intValue() { return value_; }
    }
    /**
     * No method in this class takes these codes; they are defined here alongside the selection
     * codes.
     */
    public enum DiscoveryMethodology {
        MANUAL(0),
        CDS_REGISTRY(1),
        LOCAL_REGISTRY(2);

        private final int value_;
        DiscoveryMethodology(int value) { this.value_ = value; }
        public int intValue() { return value_; }
    }
    protected CloudRecognizerConfiguration(long nativeHandle) { super(nativeHandle); }

    public native void setChannel(String channel);
    public native String getChannel();
    public native void setConnectionDetails(String connectionDetails);
    public native String getConnectionDetails();
    /**
     * By their parameter names, the timeouts mix units: the call and connection timeouts and the
     * slow-ping threshold take milliseconds, while the contact time limit and socket reconnect
     * timeout take seconds.
     */
    public native void setCloudCallTimeout(int milliseconds);
    public native void setCloudConnectAttempts(int connectAttempts);
    public native void setCloudConnectionTimeout(int milliseconds);
    public native void setSelectionMethodology(int selectionMethodology);
    public native void setLoadBalancingRecognizerImportance(float prioritizeRecognizingOnServer);
    public native void setLoadBalancingUserImportance(float prioritizeUsersOnServer);
    public native void setLoadBalancingClientsImportance(float prioritizeClientsOnRecognizer);
    public native void setLoadBalancingNumCandidates(int numCandidates);
    public native void setLoadBalancingPingImportance(float prioritizeConnectionQuality);
    public native void setLoadBalancingMemoryImportance(float prioritizeFreeMemory);
    public native void setLoadBalancingCpuImportance(float prioritizeFreeCpu);
    public native void setSlowPingResponseThreshold(int milliseconds);
    public native int getSlowPingResponseThreshold();
    @Override
    public native void setRecordingStrategy(int recordingStrategy);
    /**
     * Sets the explicit server list, for example entries made by
     * CloudFactory.constructDictationEngineInfo or returned by its registry lookups.
     */
    public native void setCloudRecognizerAddresses(DictationEngineInfo[] cloudRecognizerAddresses);
    public native DictationEngineInfo[] getCloudRecognizerAddresses();
    public native ClientDetails getClientDetails();
    public native void setClientDetails(ClientDetails clientDetails);
    public native void setTimeLimitToContactCloudServers(int seconds);
    public native void setSocketReconnectTimeout(int seconds);
}
