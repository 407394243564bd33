/*
 * Manages diagnostics uploads in two places. The list of DiagnosticsUpload entries is kept as JSON
 * in the current user's DIAGNOSTICS_UPLOAD_LIST file. Each upload's archive is a zip file named
 * after its upload id under the diagnostics storage path. deleteDiagnosticsFile finds the archive
 * through getDiagnosticsFilePath, so both depend on the same naming.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.DiagnosticsUpload;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagnosticsLocalStorageImpl implements DiagnosticsLocalStorage {
    private static final Logger logger = LoggerFactory.getLogger(DiagnosticsLocalStorageImpl.class.getSimpleName());

    private static final String DIAGNOSTICS_UPLOAD_LIST = "diagUploadList.data";
    private static final String DIAGNOSTICS_UPLOAD_METADATA_LIST = "diagUploadMetadataList.data";

    @Override
    public void deleteDiagnosticsFile(final DiagnosticsUpload diagnostic) {

        // A null path means no diagnostics storage location is available, and in that case nothing
        // is deleted.
        final String fileName = getDiagnosticsFilePath(diagnostic);
        if (fileName != null) {

            final File diagnosticsFile = new File(fileName);
            // The isFile check stops a directory with the same name from being removed; if the
            // file is missing, the method does nothing.
            if (diagnosticsFile.exists() && diagnosticsFile.isFile()) {

                diagnosticsFile.delete();
                logger.info("Deleted file " + fileName);
            }
        }
    }


    @Override
    public String getDiagnosticsFilePath(DiagnosticsUpload diagnostic) {
        final String dxStoragePath = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider().getDiagnosticsStoragePath();
        if (dxStoragePath == null) {
            return null;
        }
        // For example, a storage path of "/data/diag" and an upload id of 42 give
        // "/data/diag/42.zip".
        return dxStoragePath + "/" + diagnostic.getUploadId() + ".zip";
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DiagnosticsUpload> getDiagnosticsUploadList(Type type) {

        //noinspection unchecked
        String data = LocalStorageUtils.getDataForCurrentUser(DIAGNOSTICS_UPLOAD_LIST);
        logger.debug("deserialized getDiagnosticsUploadList: " + data);
        // Returns null when nothing has been saved for the current user, as opposed to an empty
        // list.
        if (data != null) {
            List<DiagnosticsUpload> object = LocalStorageUtils.getObjectFromJson(data, type);
            logger.debug("Object:" + object);
            return object;

        }
        return null;
    }

    @Override
    public void saveDiagnosticsUploadList(List<DiagnosticsUpload> list, Type type) {
        String data = LocalStorageUtils.getJsonForObject(list, type);
        logger.debug("serialized saveDiagnosticsUploadList: " + data);
        LocalStorageUtils.saveDataForCurrentUser(data, DIAGNOSTICS_UPLOAD_LIST);
    }
}
