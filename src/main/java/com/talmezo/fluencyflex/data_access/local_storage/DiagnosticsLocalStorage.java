package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.DiagnosticsUpload;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Allows caller to persist diagnostics information to a local storage.
 *
 * @class DiagnosticsLocalStorage
 */
public interface DiagnosticsLocalStorage {

    void deleteDiagnosticsFile(DiagnosticsUpload diagnostic);


    String getDiagnosticsFilePath(DiagnosticsUpload diagnostic);

    List<DiagnosticsUpload> getDiagnosticsUploadList(Type type);

    void saveDiagnosticsUploadList(List<DiagnosticsUpload> list, Type type);

}
