/*
 * Saves each document collection as JSON in its own file for the current user through
 * LocalStorageUtils, with every getter paired to a saver on the same file. Getters return null
 * when no data has been saved; otherwise they deserialize using the caller's Type. The document
 * map and the service record list go through CopyConstructor helpers before being returned, while
 * the three string maps are returned as deserialized. Saving the document map also logs the
 * device's available memory and the size of the serialized text.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import android.app.ActivityManager;
import android.content.Context;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentServiceRecord;
import com.talmezo.fluencyflex.util.CopyConstructor;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentLocalStorageImpl implements DocumentLocalStorage {
    private static final Logger logger = LoggerFactory.getLogger(DocumentLocalStorageImpl.class.getSimpleName());

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Document> getDocumentMap(Type type) {
        String data = LocalStorageUtils.getDataForCurrentUser(DOCUMENT_MAP_FILE);
        logger.debug("deserialized getDocumentMap: " + data);
        if (data != null) {
            Map<String, Document> object = LocalStorageUtils.getObjectFromJson(data, type);
            logger.debug("Object:" + object);
            // The caller receives whatever copyMapUsingCopyConstructorForValues returns for the
            // deserialized map, not the deserialized map itself.
            return CopyConstructor.copyMapUsingCopyConstructorForValues(object);

        }
        // Null means nothing has been stored, which callers must tell apart from an empty map.
        return null;

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DocumentServiceRecord> getDocumentServiceRecordList(Type type) {
        String data = LocalStorageUtils.getDataForCurrentUser(DOCUMENT_SERVICE_QUEUE_FILE);
        logger.debug("deserialized getDocumentServiceRecordList: " + data);
        if (data != null) {
            List<DocumentServiceRecord> object = LocalStorageUtils.getObjectFromJson(data, type);
            logger.debug("Object:" + object);
            // Like the document map, the list goes through a CopyConstructor helper before it is
            // returned.
            return CopyConstructor.copyListUsingCopyConstructor(object);

        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getNeedDetailsMap(Type type) {
        String data = LocalStorageUtils.getDataForCurrentUser(NEED_DETAILS_MAP_FILE);
        logger.debug("deserialized getNeedDetailsMap: " + data);
        if (data != null) {
            Map<String, String> object = LocalStorageUtils.getObjectFromJson(data, type);
            logger.debug("Object:" + object);
            // The string maps are returned exactly as LocalStorageUtils deserialized them, with no
            // copy step.
            return object;

        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getOutboxMap(Type type) {
        String data = LocalStorageUtils.getDataForCurrentUser(OUTBOX_MAP_FILE);
        logger.debug("deserialized getOutboxMap: " + data);
        if (data != null) {
            Map<String, String> object = LocalStorageUtils.getObjectFromJson(data, type);
            logger.debug("Object:" + object);
            return object;

        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getSentMap(Type type) {
        String data = LocalStorageUtils.getDataForCurrentUser(SENT_MAP_FILE);
        logger.debug("deserialized getSentMap: " + data);
        if (data != null) {
            Map<String, String> object = LocalStorageUtils.getObjectFromJson(data, type);
            logger.debug("Object:" + object);
            return object;

        }
        return null;
    }

    @Override
    public void saveDocumentMap(Map<String, Document> map, Type type) {
        // The ActivityManager comes from the application context held by the data access component
        // and is used only for the memory log below.
        ActivityManager actManager = (ActivityManager) DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        String data = LocalStorageUtils.getJsonForObject(map, type);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // availMem is in bytes, and dividing by 0x100000 (1048576) gives whole mebibytes; for
        // example, 536870912 bytes is logged as 512.
        logger.info("Available memory: " + memInfo.availMem / 0x100000L);
        // Despite its label, this logs the JSON length in units of 1024 characters; for example,
        // 20480 characters is logged as 20.
        logger.debug("Available memory serialized saveDocumentMap: " + (data.length() / 1024));
        LocalStorageUtils.saveDataForCurrentUser(data, DOCUMENT_MAP_FILE);
    }

    @Override
    public void saveDocumentServiceRecordList(List<DocumentServiceRecord> data, Type type) {
        // The service record queue is serialized with the plain JSON method, like the string maps,
        // and logged in full at debug level.
        String json = LocalStorageUtils.getJsonForObject(data, type);
        logger.debug("serialized saveDocumentServiceRecordList: " + json);
        LocalStorageUtils.saveDataForCurrentUser(json, DOCUMENT_SERVICE_QUEUE_FILE);
    }

    @Override
    public void saveNeedDetailsMap(Map<String, String> map, Type type) {
        // The three string-map savers all follow one pattern: serialize with the given Type, log
        // at debug level, then write to their own file.
        String data = LocalStorageUtils.getJsonForObject(map, type);
        logger.debug("serialized saveNeedDetailsMap: " + data);
        LocalStorageUtils.saveDataForCurrentUser(data, NEED_DETAILS_MAP_FILE);
    }

    @Override
    public void saveOutboxMap(Map<String, String> map, Type type) {
        String data = LocalStorageUtils.getJsonForObject(map, type);
        logger.debug("serialized saveOutboxMap: " + data);
        LocalStorageUtils.saveDataForCurrentUser(data, OUTBOX_MAP_FILE);
    }

    @Override
    public void saveSentMap(Map<String, String> map, Type type) {
        String data = LocalStorageUtils.getJsonForObject(map, type);
        logger.debug("serialized saveSentMap: " + data);
        LocalStorageUtils.saveDataForCurrentUser(data, SENT_MAP_FILE);
    }
}
