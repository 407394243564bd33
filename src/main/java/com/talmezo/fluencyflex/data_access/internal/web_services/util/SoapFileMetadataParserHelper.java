package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.AudioFileTransferMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DiagnosticsUploadMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.TextFileTransferMetadata;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads transfer metadata nested one level below the response object passed in.
 */
public class SoapFileMetadataParserHelper {

	/**
	 * Converts a  SoapObject to an AudioFileTransferMetadata object.
	 *
	 * @param so
	 * 			- a SoapObject holding data relating to an audio file's network transfer.
	 *
	 * @return AudioFileTransferMetadata
	 */
	public static AudioFileTransferMetadata parseAudioFile(SoapObject so) {
		// The metadata sits under audioFile, so the outer response must be passed, not the inner
		// object.
		SoapObject audioFile = (SoapObject)so.getPropertySafely("audioFile");

		String transferToken = audioFile.getPropertyAsString("transferToken");
		Long transferBlockSize = SoapObjectParserHelper.parseAsLong(audioFile, "transferBlockSize");
		String format = audioFile.getPropertyAsString("format");
		String audioSignature = audioFile.getPropertyAsString("audioSignature");
		Long fileSize = SoapObjectParserHelper.parseAsLong(audioFile, "fileSize");

		// The constructor places fileSize before audioSignature and format, not in the order they
		// are read.
		return new AudioFileTransferMetadata(transferToken, transferBlockSize, fileSize, audioSignature, format);
	}

	/**
	 * Converts a  SoapObject to an DiagnosticsUploadMetadata object.
	 *
	 * @param so
	 * 			- a SoapObject holding data relating to an file group's network transfer.
	 *
	 * @param uploadedFileName
	 * 			- name of file to be uploaded.
	 *
	 * @return DiagnosticsUploadMetadata
	 */
	public static DiagnosticsUploadMetadata parseDiagnosticsUploadFile(SoapObject so, String uploadedFileName) {
		// uploadedFileName does not come from the response; it is carried through from the caller.
		SoapObject fileTransfer = (SoapObject)so.getPropertySafely("fileTransferDetails");

		String token = fileTransfer.getPropertyAsString("token");
		Long recommendedBlockSize = SoapObjectParserHelper.parseAsLong(fileTransfer, "recommendedBlockSize");
		Long size = SoapObjectParserHelper.parseAsLong(fileTransfer, "size");

		return new DiagnosticsUploadMetadata(token, recommendedBlockSize, size, uploadedFileName);
	}

	/**
	 * Converts a  SoapObject to an TextFileTransferMetadata object.
	 *
	 * @param so
	 * 			- a SoapObject holding data relating to an text file's network transfer.
	 *
	 * @return TextFileTransferMetadata
	 */
	public static TextFileTransferMetadata parseTextFile(SoapObject so) {

		SoapObject textFile = (SoapObject)so.getPropertySafely("textFile");

		String transferToken = textFile.getPropertyAsString("transferToken");
		Long transferBlockSize = SoapObjectParserHelper.parseAsLong(textFile, "transferBlockSize");
		String format = textFile.getPropertyAsString("format");
		Long fileSize = SoapObjectParserHelper.parseAsLong(textFile, "fileSize");

		// Same shape as the audio metadata, without a signature.
		return new TextFileTransferMetadata(transferToken, transferBlockSize, fileSize, format);
	}
}
