/*
 * Contract for saving document state for each user. It covers a map of Document objects, three
 * string-to-string maps and a queue of DocumentServiceRecord entries, and each one lives in its
 * own file named by the constants here. Every getter and saver takes the Type needed to rebuild or
 * write its generic collection.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentServiceRecord;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Allows caller to persist document information to a local storage.
 *
 * @class DocumentLocalStorage
 */
public interface DocumentLocalStorage {

    /**
     * Both implementations shown use these file names, so either one reads and writes the same set
     * of files.
     */
    String DOCUMENT_MAP_FILE = "document_map.data";
    String DOCUMENT_SERVICE_QUEUE_FILE = "document_service_queue.data";
    String SENT_MAP_FILE = "sent_map.data";
    String OUTBOX_MAP_FILE = "outbox_map.data";
    String NEED_DETAILS_MAP_FILE = "need_details_map.data";


    /**
     * Each getter is paired with a saver for the same file below.
     */
    Map<String, Document> getDocumentMap(Type type);

    Map<String, String> getNeedDetailsMap(Type type);

    Map<String, String> getOutboxMap(Type type);

    Map<String, String> getSentMap(Type type);

    void saveDocumentMap(Map<String, Document> map, Type type);

    void saveNeedDetailsMap(Map<String, String> map, Type type);

    void saveOutboxMap(Map<String, String> map, Type type);

    void saveSentMap(Map<String, String> map, Type type);

    List<DocumentServiceRecord> getDocumentServiceRecordList(Type type);

    void saveDocumentServiceRecordList(List<DocumentServiceRecord> data, Type type);
}
