package com.talmezo.fluencyflex.document_data.audio.internal;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;

import java.util.concurrent.locks.Lock;

/**
 * Adds file-level operations to AudioFileHelper. The lock from getAudioFileAccessLock guards the
 * document's audio file, so code that moves, replaces or deletes that file should hold it. Two
 * methods return an int status, and replaceAudioFileWithFileAtPath returns a boolean.
 */
public interface InternalAudioFileHelper extends AudioFileHelper
{
    /**
     * @return Returns the lock being used to manage access to the audio file.
     */
    public Lock getAudioFileAccessLock();

    /**
     * @param document The document whose audio file needs to be replaced
     * @param newFilePath The path to the new file that should become the document's audio file
     * @return Returns true if the replacement was successful
     */
    public boolean replaceAudioFileWithFileAtPath(Document document, String newFilePath);

    /**
     * Takes two audio files and concats the esFilePath bytes with wavFilePath bytes and creates a new file with outputFilePath
     * @param esFilePath path to file one that content needs to be added to the new file
     * @param wavFilePath path to file two that content needs to be added to the new file
     * @param outputFilePath path to new file that need to be created
     */
    int concatEsFileAndWavFile(String esFilePath, String wavFilePath, String outputFilePath);

    /**
     * Looks for a possible recoverable audio file of the document.
     * @param document The document whose audio file needs to be recovered
     * @return Returns the path of the possible recoverable audio file
     */
    String getPossibleRecoverableAudioFilePath(Document document);

    /**
     * Removes all invalid audio files for document.
     */
    void deleteInvalidAudioFiles(Document document);

    /**
     * Cleans up all temp recording files
     */
    void deleteTempAudioFiles(Document document, String tempRecordingFile);

    /**
     * Converts a .wav file to an encrypted .es wave file
     */
    int convertWavFileToESFile(String wavFileName, String outputFileName);
}
