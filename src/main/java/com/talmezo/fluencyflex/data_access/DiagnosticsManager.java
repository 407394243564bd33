/*
 * Declares how diagnostics uploads are requested and listed: requests can be added with or without
 * a record identifier, or triggered by the server, and the current list is read through an RxJava
 * Observable.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.DiagnosticsUpload;

import rx.Observable;

import java.util.List;

public interface DiagnosticsManager {
    String UPLOAD_LIST_UPDATE_ACTION = "diagnostics_upload_list_updated_action";

    Observable<Void> addNewUploadRequest();
    Observable<Void> addNewUploadRequest(String recordIdentifer);
    void addNewServerTriggeredUploadRequest(String recordIdentifier);
    Observable<List<DiagnosticsUpload>> getUploadRequests();
}
