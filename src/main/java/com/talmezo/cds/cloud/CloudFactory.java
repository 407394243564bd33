/*
 * Static entry points for building cloud recognition objects: recognizer configurations,
 * recognizers, client details, registry queries and dictation engine descriptions. The types chain
 * together: a RegistryQuery is used to find DictationEngineInfo entries through a local registry
 * or a CDS registry. Those entries feed a configuration overload, and the configuration is passed
 * to constructCloudRecognizer. A configuration can also be built from a server connection with a
 * task name and domain, or from a channel, task, language and server location. Every method is
 * static, and the private constructor keeps other Java classes from creating an instance.
 */
package com.talmezo.cds.cloud;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.interactive.ClientDetails;
import com.talmezo.cds.interactive.CloudRecognizerConfiguration;
import com.talmezo.cds.interactive.DictationEngineInfo;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IRecognizerDescriptor;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.RecognizerDesc;
import com.talmezo.cds.interactive.RegistryQuery;
import com.talmezo.cds.interactive.RegistryQueryResult;
import com.talmezo.cds.interactive.StorageManager;

public final class CloudFactory extends RefObject {
    private CloudFactory(long nativeHandle) { super(nativeHandle); }

    public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(String channel, int task, String language, String serverLocation);
    /**
     * Convenience overload that forwards to the four-argument overload with a null storage
     * manager; its second argument, named language here, lands in the parameter named taskname.
     */
    public static CloudRecognizerConfiguration constructCloudRecognizerConfiguration(IServerConnection account, String language, String domain) {
        return constructCloudRecognizerConfiguration(account, language, domain, null);
    }
    public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(IServerConnection account, String taskname, String domain, IStorageManager storageManager);
    public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] recognizers, String channel);
    public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] recognizers, String channel, String domain);
    public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] recognizers, String channel, String domain, IServerConnection account, IStorageManager storageManager);

    public static native IAsyncRecognizer constructCloudRecognizer(int task, CloudRecognizerConfiguration configuration);
    /**
     * Same inputs as constructCloudRecognizer plus a log location string.
     */
    public static native IAsyncRecognizer constructCloudRecognizer2(int task, CloudRecognizerConfiguration configuration, String logLocation);
    public static native ClientDetails constructClientDetails(String version, String build);
    public static native ClientDetails constructClientDetails(String client, String version, String build, String name);
    public static native RegistryQuery constructRegistryQuery(String[] recognizers, ObjectId customizationId, ObjectId userLexiconID, RecognizerDesc recognizerDesc);
    /**
     * Looks up engines through a registry at the given path and port, filtered by the query's
     * attributes.
     */
    public static native DictationEngineInfo[] findCloudRecogUsingLocalRegistry(String path, int port, RegistryQuery recognizerAttributes);
    public static native DictationEngineInfo[] findCloudRecogUsingCDSRegistry(IServerConnection connection, RegistryQuery recognizerAttributes, StorageManager storageManager);
    /**
     * Builds a description of a single server from an address and port, which can be placed in the
     * DictationEngineInfo[] arguments of the configuration overloads to name a server directly.
     */
    public static native DictationEngineInfo constructDictationEngineInfo(String address, int port);
    public static native IRecognizerDescriptor constructRecognizerDescriptor(String language, String domain, String model, String flavor, int majorVersion, int minorVersion);
    /**
     * Unlike the other recognizer constructors, this one takes a HybridRecognizerConfiguration, a
     * connection and a user manager instead of a CloudRecognizerConfiguration.
     */
    public static native IAsyncRecognizer constructHybridRecognizer(int task, IServerConnection user, HybridRecognizerConfiguration config, IUserManager manager);
    /**
     * Takes the same arguments as findCloudRecogUsingCDSRegistry but returns RegistryQueryResult
     * entries instead of DictationEngineInfo.
     */
    public static native RegistryQueryResult[] findCloudRecogUsingCDSRegistry2(IServerConnection connection, RegistryQuery recognizerAttributes, StorageManager storageManager);
}
