package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

import java.io.Serializable;

/**
 * This class holds metadata received when initiating a file transfer to the Fluency server.
 *
 * transferToken and transferBlockSize are used when transferring data.
 * For each block being transferred, it is necessary to provide the transferToken and a sequence number.
 */
public class FileTransferMetadata implements Serializable {

    /**
     * Used to transfer each block being transferred to the Fluency Server.
     * It also prevents overwriting the wrong file.
     */
    private final String transferToken;

    /**
     * The maximum number of bytes to transfer in one block.
     * Sending more than this amount of data in a single block will result in the connection being
     * terminated.
     */
    private final Long transferBlockSize;


    /**
     * The size of the file being transferred
     */
    private final Long fileSize;

    /**
     * Constructor
     * @param transferToken used to transfer each block being transferred to the Fluency Server.
     * @param blockSize The maximum number of bytes to transfer in one block.
     * @param fileSize the size of the file being transferred
     */
    public FileTransferMetadata(String transferToken, Long blockSize, Long fileSize) {
        // Values are stored as given. Null or non-positive sizes are not rejected here.
        this.transferToken = transferToken;
        // The number of blocks is fileSize divided by block size, rounded up. For example,
        // 1,000,000 bytes with a block size of 65,536 gives 16 blocks: 15 full blocks and a final
        // block of 16,960 bytes.
        this.transferBlockSize = blockSize;
        this.fileSize = fileSize;
    }

    /**
     * @return the file size
     */
    public Long getFileSize() {
        return fileSize;
    }

    /**
     * @return The maximum number of bytes to transfer in one block.
     * Sending more than this amount of data in a single block will result in the connection being
     * terminated.
     */
    public Long getTransferBlockSize() {
        return transferBlockSize;
    }

    /**
     * @return The transfer token
     */
    public String getTransferToken() {
        // Because this class is Serializable, subclasses inherit it, so any field a subclass adds
        // must also be serializable.
        return transferToken;
    }

    @Override
    public String toString() {
        // Subclasses embed this text through super.toString().
        return "FileTransferMetadata{" +
                "transferToken='" + transferToken + '\'' +
                ", transferBlockSize=" + transferBlockSize +
                ", fileSize=" + fileSize +
                '}';
    }
}
