package com.talmezo.fluencyflex.data_access.local_storage;

public interface LocalStorageLocationProvider {
    /**
     * Get path to app internal files.
     */
    String getLocalStoragePath();

    /**
     * Gets path to user's internal data files.
     */
    String getLocalStoragePathForCurrentUser();

    /**
     * Gets path to local storage specific for user and data.
     */
    String getLocalStoragePathForDataForCurrentUser();

    /**
     * Gets path to local storage specific for data.
     */
    String getLocalStoragePathForData();

    /**
     * Gets path to logs folder.
     */
    String getLocalStoragePathForLogs();

    String getDiagnosticsStoragePath();
}
