/*
 * Contract for storing data for the current user: the content of a single Normal, a map from ids
 * to strings for downloads, and two groupings of Normal sets, one keyed by one Long and one keyed
 * by two nested Longs.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.google.common.base.Optional;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.beans.NormalContent;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public interface NormalLocalStorage {
    /**
     * File name under the current user's storage area where implementations keep the download map.
     */
    String NORMAL_DOWNLOAD_MAP_PATH = "normal_downloads.data";

    public boolean hasNormalContent(Normal position);

    public Optional<NormalContent> getNormalContent(Normal position);

    /**
     * The caller supplies the Gson type used to parse the map; it should match the type passed to
     * saveNormalContentDownloadMap.
     */
    public Optional<Map<Long, String>> getNormalContentDownloadMap(Type map);

    public void saveNormalContent(NormalContent normalContent);

    public void saveNormalContentDownloadMap(Map<Long, String> downloadMap, Type downloadMapType);

    void saveCfNormalListMap(Map<Long, Set<Normal>> noramMap);

    Map<Long, Set<Normal>> loadLocalCfNormals();

    Map<Long, Map<Long, Set<Normal>>> loadLocalWtNormals();

    void saveWorkTypeNormalListMap(Map<Long, Map<Long, Set<Normal>>> workTypeMap);
}
