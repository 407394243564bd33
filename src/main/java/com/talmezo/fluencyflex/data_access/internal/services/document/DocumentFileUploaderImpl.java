/*
 * Uploads document files to the server through FileUploader. uploadDocumentFile sends the data in
 * transfer-block chunks, resuming from the byte count already recorded on the DocumentFile and
 * resending any part of a chunk the server did not accept. uploadDocumentFileDRMode sends the
 * whole file in one call together with a description built from the document's ADT items.
 */
package com.talmezo.fluencyflex.data_access.internal.services.document;

import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.services.util.FileUploader;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentFileUploaderImpl implements DocumentFileUploader {

    private static final Logger logger = LoggerFactory.getLogger(DocumentFileUploaderImpl.class.getSimpleName());

    @Override
    public Boolean uploadDocumentFile(Document document, DocumentFile documentFile, DocumentDataInputStream documentDataInputStream) {
        // A null stream is reported as failure rather than thrown, so callers only have to test
        // the result.
        if (documentDataInputStream == null) {
            logger.error("Will not proceed with "+documentFile.getType()+" file upload as the input stream could not be created "+document.getLocalDocumentId()+" with token "+documentFile.getFileTransferMetadata().getTransferToken());
            return false;
        }

        Long fileSize = documentDataInputStream.getFileSize();
        logger.info("Uploading "+documentFile.getType()+" file with size "+fileSize+" for document "+document.getLocalDocumentId()+" with token "+documentFile.getFileTransferMetadata().getTransferToken());

        // An empty file, or one shorter than the byte count already recorded as uploaded, cannot
        // be resumed and fails.
        if(fileSize == 0 || fileSize < documentFile.getBytesUploaded()) {
            logger.error("Will not proceed with "+documentFile.getType()+" file upload as the file data length is not correct for document "+document.getLocalDocumentId()+" with token "+documentFile.getFileTransferMetadata().getTransferToken());
            return false;
        }

        // Equal sizes mean nothing is left to send, which counts as success.
        if(fileSize == documentFile.getBytesUploaded()) {
            logger.info("Will not proceed with "+documentFile.getType()+" file upload as the upload already appears to be complete for document "+document.getLocalDocumentId()+" with token "+documentFile.getFileTransferMetadata().getTransferToken());
            return true;
        }

        Long bytesUploaded = documentFile.getBytesUploaded();
        logger.info("Starting the "+documentFile.getType()+" upload at "+documentFile.getBytesUploaded()+ " bytes for document "+document.getLocalDocumentId()+" with token "+documentFile.getFileTransferMetadata().getTransferToken());
        // read begin at offset bytesUploaded
        documentDataInputStream.reset();
        // Skipping bytesUploaded after the reset puts the stream at the absolute resume offset;
        // e.g. with 300 of 1000 bytes uploaded, the first chunk starts at byte 300.
        if(bytesUploaded > 0) {
            documentDataInputStream.skip(bytesUploaded);
        }

        byte[] bytesToUpload = null;

        int attempt = 0;
        int lastPercentLogged = 0;

        while(bytesUploaded < fileSize) {
            // A new chunk is read only when no leftover bytes remain; its length is a full block,
            // or the remainder when less than a block is left.
            if (bytesToUpload == null) {
                bytesToUpload = documentDataInputStream.read((bytesUploaded + documentFile.getFileTransferMetadata().getTransferBlockSize() <= fileSize ? documentFile.getFileTransferMetadata().getTransferBlockSize() : fileSize - bytesUploaded));
            }

            FileUploader.UploadResult uploadResult = FileUploader.uploadData(bytesToUpload, documentFile.getFileTransferMetadata().getTransferToken());
            // On failure bytesToUpload is kept, so continue resends the same bytes; attempt allows
            // one retry per chunk and is reset after every successful call.
            if(!uploadResult.getSuccess()){
                // if can retry, try again once
                if(uploadResult.getCanRetry() && ++attempt <= 1) {
                    continue;
                }
                return false;
            }

            attempt = 0;
            // The server may accept only part of a chunk; e.g. 100 bytes sent and 60 accepted
            // leaves the last 40 to be sent on the next pass, before any new read.
            if(bytesToUpload.length>uploadResult.getBytesUploaded()) {
                bytesToUpload = Arrays.copyOfRange(bytesToUpload,uploadResult.getBytesUploaded().intValue(),bytesToUpload.length);
            } else {
                bytesToUpload = null;
            }
            bytesUploaded+=uploadResult.getBytesUploaded();

            //calculate the percentage of the file uploaded so far
            int percentageCompleted = (int) ((bytesUploaded * 100.0f) / fileSize);

            //log again once more than 10% more has been uploaded since the last log
            if(percentageCompleted > (lastPercentLogged + 10)) {
                // With lastPercentLogged at 25, the next log line needs more than 35%.
                logger.info("Uploaded "+documentFile.getType()+" for document "+document.getLocalDocumentId()+" with token "+documentFile.getFileTransferMetadata().getTransferToken()+" "+percentageCompleted+"%");
                lastPercentLogged = percentageCompleted;
            }
        }

        logger.info("Upload completed "+documentFile.getType()+" for document "+document.getLocalDocumentId()+" with token "+documentFile.getFileTransferMetadata().getTransferToken()+" "+bytesUploaded.toString()+" bytes");
        return true;
    }


    @Override
    public Boolean uploadDocumentFileDRMode(Document document, DocumentDataInputStream documentDataInputStream) {
        logger.debug("uploadDocumentFileDRMode");
        // The whole file is read in a single call before the description is built.
        byte[] bytesToUpload = documentDataInputStream.read(documentDataInputStream.getFileSize());
        try {
            logger.debug("uploading the filename:"+document.getLocalDocumentId());
            StringBuilder longBuff = new StringBuilder("");
            longBuff.append("[CMP DESC]\n");
            //Add all ADT tags to the DR file
            List<ADTData> adtTags = document.getAdtDataItems();
            // A null ADT list leaves only the section header in the description.
            if (adtTags != null) {
                for (ADTData tag : adtTags) {
                    longBuff.append(tag.getDisplayName()+"="+tag.getValue()+"\n");
                }
            }
            return FileUploader.uploadDRFile(
                    bytesToUpload, document.getLocalDocumentId(), longBuff.toString());
        } catch(Exception e) {
            // Any exception from building the description or from the upload is logged and ends in
            // false.
            logger.error("DR File upload error:   ",e);
        }
        return false;
    }
}
