/*
 * Reads and writes Normal-related data as JSON through LocalStorageUtils, in the current user's
 * storage area. Content for each Normal goes to its own file, named after its id, in a "normals"
 * directory, next to the two grouping files. The download map sits at the user's top level under
 * NORMAL_DOWNLOAD_MAP_PATH. Every save overwrites its whole file, and every load parses the whole
 * file.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.beans.NormalContent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NormalLocalStorageImpl implements NormalLocalStorage {

    private static final Logger logger = LoggerFactory.getLogger(NormalLocalStorageImpl.class.getSimpleName());

    /**
     * Gson type tokens keep generic parameters at runtime, so nested maps and sets parse back as
     * Normal objects and not as generic JSON objects.
     */
    private static final Type normalContentType = new TypeToken<NormalContent>() {
    }.getType();

    private static final Type wt_normal_list_ContentType = new TypeToken<Map<Long, Map<Long, Set<Normal>>>>() {
    }.getType();

    private static final Type cf_normal_list_ContentType = new TypeToken<Map<Long, Set<Normal>>>() {
    }.getType();

    @Override
    public Optional<NormalContent> getNormalContent(final Normal normal) {
        // For a Normal with id 42, this reads normals/42.data, the file that saveNormalContent
        // writes for content with id 42.
        String deser = LocalStorageUtils.getDataForCurrentUserInDir(normal.getId().toString() + ".data", "normals");
        logger.debug("deserialized getNormalContent: " + deser);
        if (deser != null) {
            NormalContent m = LocalStorageUtils.getObjectFromJson(deser, normalContentType);
            logger.debug("Object:" + m);
            // fromNullable turns a null parse result into absent, where Optional.of would throw.
            return Optional.fromNullable(m);
        } else {
            return Optional.absent();
        }
    }

    @Override
    public Optional<Map<Long, String>> getNormalContentDownloadMap(final Type downloadMapType) {
        String deser = LocalStorageUtils.getDataForCurrentUser(NORMAL_DOWNLOAD_MAP_PATH);
        logger.debug("deserialized getNormalContentDownloadMap: " + deser);
        if (deser != null) {
            Map<Long, String> m = LocalStorageUtils.getObjectFromJson(deser, downloadMapType);
            logger.debug("Object:" + m);
            return Optional.fromNullable(m);
        } else {
            return Optional.absent();
        }
    }

    @Override
    public boolean hasNormalContent(final Normal normal) {
        // Builds <user data path>/normals/<id>.data and only checks that a regular file exists
        // there; the file is neither read nor parsed.
        String fullPathForData = DependencyInjectionDelegate.getDataAccessComponent()
                .getLocalStorageLocationProvider().getLocalStoragePathForDataForCurrentUser();
        if (fullPathForData == null) {
            logger.error("Directory path for data couldn't be found");
            // With no user data path, the content is reported as not stored.
            return false;
        }
        String idStr = normal.getId().toString() + ".data";
        String normalsDir = fullPathForData + File.separator + "normals";
        File file = new File(normalsDir, idStr);
        // isFile is false for a missing path and for a directory.
        return file.isFile();
    }

    @Override
    public Map<Long, Set<Normal>> loadLocalCfNormals() {
        String deser = LocalStorageUtils.getDataForCurrentUserInDir("cfNormals.data", "normals");
        logger.debug("deserialized getNormalCFContent: " + deser);
        if (deser != null) {
            Map<Long, Set<Normal>> m = LocalStorageUtils.getObjectFromJson(deser, cf_normal_list_ContentType);
            logger.debug("Object:" + m);
            return m;
        } else {
            // Returns null, not an empty map, when no file exists, so callers must check for null.
            return null;
        }

    }

    @Override
    public Map<Long, Map<Long, Set<Normal>>> loadLocalWtNormals() {
        String deser = LocalStorageUtils.getDataForCurrentUserInDir("wtNormals.data", "normals");
        logger.debug("deserialized getNormalCFContent: " + deser);
        if (deser != null) {
            Map<Long, Map<Long, Set<Normal>>> m = LocalStorageUtils.getObjectFromJson(deser, wt_normal_list_ContentType);
            logger.debug("Object:" + m);
            return m;
        } else {
            // As in loadLocalCfNormals, a missing file gives null.
            return null;
        }
    }

    @Override
    public void saveCfNormalListMap(final Map<Long, Set<Normal>> normalMap) {
        String ser = LocalStorageUtils.getJsonForObject(normalMap, cf_normal_list_ContentType);
        logger.debug("serialized saveCFNormalContent: " + ser);
        // Replaces the whole stored grouping; entries left out of normalMap are lost.
        LocalStorageUtils.saveDataForCurrentUserInDir(ser, "cfNormals.data", "normals");
    }

    @Override
    public void saveNormalContent(final NormalContent normalContent) {
        String ser = LocalStorageUtils.getJsonForObject(normalContent, normalContentType);
        logger.debug("serialized saveNormalContent: " + ser);
        // The file name comes from the content's own id, so saving again with the same id
        // overwrites the earlier content.
        LocalStorageUtils.saveDataForCurrentUserInDir(ser, normalContent.getId().toString() + ".data", "normals");
    }

    @Override
    public void saveNormalContentDownloadMap(final Map<Long, String> downloadMap, final Type downloadMapType) {
        String ser = LocalStorageUtils.getJsonForObject(downloadMap, downloadMapType);
        logger.debug("serialized saveNormalContentDownloadMap: " + ser);
        // Written at the user's top level, not in the "normals" directory.
        LocalStorageUtils.saveDataForCurrentUser(ser, NORMAL_DOWNLOAD_MAP_PATH);
    }

    @Override
    public void saveWorkTypeNormalListMap(final Map<Long, Map<Long, Set<Normal>>> workTypeMap) {
        String ser = LocalStorageUtils.getJsonForObject(workTypeMap, wt_normal_list_ContentType);
        logger.debug("serialized saveWTNormalContent: " + ser);
        LocalStorageUtils.saveDataForCurrentUserInDir(ser, "wtNormals.data", "normals");
    }
}
