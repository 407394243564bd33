package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.audio.ISampleStream;
import com.talmezo.cds.cdslib.IServerConnection;

/**
* A static factory for creating Actions
*/
public final class ActionFactory extends RefObject {
    
    /**
     * Java code never creates instances: the constructor is private and every member is static and
     * native, so callers use only the static methods. The overloads that take a config object are
     * deprecated. Their replacements take an IServerConnection and an int destination. The
     * deprecated local storage overload is replaced by ones that take job, action and comment
     * strings, with an optional path to encryption data files. Methods documented as returning a
     * stream may return null when retrieval fails, so check the result before reading it.
     */
    private ActionFactory(long pointer) { super(pointer); }
    
    
    /**
    * Concatenates several *.es format stream files into one.
    *
    * @param inputStreamFiles The filenames of the *.es files to concatenate.
    * @param outputStreamFile The filename for the *.es file to create.
    * @param appendFile If true, appends the streams after the data in the output file.
    */
    public native static void
    concatenateEsFiles(
            String[] inputStreamFiles,
            String outputStreamFile,
            boolean appendFile);
    
    /**
    * @deprecated use {@link #constructEditStreamBatchUploadAction(IServerConnection, int)}.
    */
    @Deprecated
    public native static IEditStreamBatchUploadAction
    constructEditStreamBatchUploadAction(
            IEditStreamBatchUploadActionConfig config);
    
    /**
    * Constructs a batch upload action.
    *
    * @param serverConnection The server connection.
    * @param destinationInformation Information that determines where the action logically goes.
    *
    * @return The action.
    */
    public native static IEditStreamBatchUploadAction
    constructEditStreamBatchUploadAction(
            IServerConnection serverConnection,
            int destinationInformation);

    /**
    * @deprecated use {@link #constructEditStreamLiveUploadAction(IServerConnection, int, int)}.
    */
    @Deprecated
    public native static IEditStreamLiveUploadAction
    constructEditStreamLiveUploadAction(
            IEditStreamLiveUploadActionConfig config);
    
    /**
    * Constructs a live upload action.
    *
    * @param serverConnection The server connection.
    * @param destinationInformation Information that determines where the action logically goes.
    * @param authorId The ID of the author.
    *
    * @return The action.
    */
    public native static IEditStreamLiveUploadAction
    constructEditStreamLiveUploadAction(
            IServerConnection serverConnection,
            int destinationInformation,
            int authorId);
    
    /**
    * @deprecated use {@link #constructLocalStorageAction(String, String, String)}
    *     or {@link #constructLocalStorageAction(String, String, String, String)}.
    */
    @Deprecated
    public native static IAction
    constructLocalStorageAction(
            IJobStorageManager storageManager,
            String actionId,
            String comment,
            boolean openExisting);
    
    /**
    * Constructs an action that stores data locally only.
    *
    * @param jobId The ID of the job for storing data.
    * @param actionId The ID of the newly created action.
    * @param comment An optional comment to identify the action.
    *
    * @return The action.
    */
    public native static IAction
    constructLocalStorageAction(
            String jobId,
            String actionId,
            String comment);
    
    /**
    * Constructs an action that stores data locally only.
    *
    * @param jobId The ID of the job for storing data.
    * @param actionId The ID of the newly created action.
    * @param comment An optional comment to identify the action.
    * @param encryptDataFiles The path to the encryption data files.
    *
    * @return The action.
    */
    public native static IAction
    constructLocalStorageAction(
            String jobId,
            String actionId,
            String comment,
            String encryptDataFiles);
    
    /**
    * @deprecated use {@link #constructRemoteStorageAction(IServerConnection, int)}.
    */
    @Deprecated
    public native static IRemoteStorageAction
    constructRemoteStorageAction(
            IRemoteStorageActionConfig config);
    
    /**
    * Constructs an action that stores data to remote storage only.
    *
    * @param serverConnection The server connection.
    * @param destinationInformation Information that determines where the action logically goes.
    *
    * @return The new action.
    */
    public native static IRemoteStorageAction
    constructRemoteStorageAction(
            IServerConnection serverConnection,
            int destinationInformation);
    
    /**
    * Converts stream data (unencrypted) from an *.es file to a wav format stream.
    *
    * @param inputStreamFile The filename for the *.es file to convert.
    * @param keepSilence If true, keeps leading silence in the audio data.
    *
    * @return The wav format stream or a null pointer if retrieval failed.
    */
    public native static IInputStream
    convertEditStreamFile(
            String inputStreamFile,
            boolean keepSilence);
    
    /**
    * Converts stream data (unencrypted) from an *.es file to a wav format stream file.
    *
    * @param inputStreamFile The filename for the *.es file to convert.
    * @param outputWavFile The filename for the *.wav file to create.
    * @param keepSilence If true, keeps leading silence in the audio data.
    */
    public native static void
    convertEditStreamFile(
            String inputStreamFile,
            String outputWavFile,
            boolean keepSilence);
    
    /**
    * Converts stream data (unencrypted) from an IInputStream to a wav format stream.
    *
    * @param inputStream The *.es format input stream to convert.
    * @param keepSilence If true, keeps leading silence in the audio data.
    * @param streamFormat An optional description of the stream data
    * @param comment An optional comment
    *
    * @return The input stream or a null pointer if retrieval failed.
    */
    public native static IInputStream
    convertEditStreamToWavStream(
            IInputStream inputStream,
            boolean keepSilence,
            String streamFormat,
            String comment);
    
    /**
    * Converts wav format stream data (unencrypted) from a *.wav file to a *.es format stream file.
    *
    * @param inputWavFile The filename for the *.wav file to convert.
    * @param outputStreamFile The filename for the *.es file to create.
    * @param appendFile If true, appends stream after the data in the file.
    */
    public native static void
    convertWavFile(
            String inputWavFile,
            String outputStreamFile,
            boolean appendFile);
    
    /**
    * Retrieves a wav format input stream for an encrypted *.es format stream file.
    *
    * @param inputStreamFile The filename for the *.es file.
    * @param encryptionKeyFile The path to the encryption key file.
    * @param encryptionPassword The password for the encryption key file.
    * @param keepSilence If true, keeps leading silence in the audio data.
    *
    * @return The input stream or a null pointer if retrieval failed.
    */
    public native static IInputStream
    getWavStreamForEncryptedEsFile(
            String inputStreamFile,
            String encryptionKeyFile,
            String encryptionPassword,
            boolean keepSilence);
    
    /**
    * Retrieves an input stream for an encrypted wav format stream file.
    *
    * @param inputStreamFile The filename for the *.wav file.
    * @param encryptionKeyFile The path to the encryption key file.
    * @param encryptionPassword The password for the encryption key file.
    *
    * @return The wav format stream or a null pointer if retrieval failed.
    */
    public native static IInputStream
    getWavStreamForEncryptedWavFile(
            String inputStreamFile,
            String encryptionKeyFile,
            String encryptionPassword);
    
    /**
    * Retrieves the sample stream representation of an audio file.
    *
    * @param audioFileFilename The name of the audio file to load.
    *
    * @return The sample stream or a null pointer if retrieval failed.
    */
    public native static ISampleStream
    retrieveSampleStream(
            String audioFileFilename);
    
} /* end class ActionFactory */
