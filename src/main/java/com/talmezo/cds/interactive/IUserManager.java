/*
 * Wraps a native user manager through a RefObject handle. It gives access to user lists, settings
 * (effective, cached and stored), the storage manager and the server connection. Each deprecated
 * settings method has a counterpart that also takes a client-info JSON string. Profile work is
 * split in two: a scheduling call that returns a String, and a progress getter that takes a taskId
 * string and returns a float.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.IServerConnection;

public class IUserManager extends RefObject
{
  protected IUserManager(long nativeHandle) {
    super(nativeHandle);
  }

  /**
   * Overload that takes a settings object; the overload below takes a user id string instead.
   */
  public native IUserSettings getEffectiveSettings(IUserSettings settings);
  public native IStorageManager getStorageManager();

  public native UserDescriptor[] listUsers();
  public native UserDescriptor[] listCachedUsers();

  public native IUserSettings getEffectiveSettings(String userId);
  @Deprecated
  public native IUserSettings getSettings(String userId);
  public native IUserSettings getCachedSettings(String userId);
  @Deprecated
  public native void saveSettings(IUserSettings settings);

  /**
   * Client-info variants of getSettings, saveSettings and updateUserSettingsCacheFor; each takes
   * an extra JSON string.
   */
  public native IUserSettings getUserSettingsWithClientInfo(java.lang.String userId, java.lang.String clientInfoJson);
  public native void          saveUserSettingsWithClientInfo(IUserSettings userSettings, java.lang.String clientInfoJson);
  public native String[]      updateUserSettingsCacheForWithClientInfo(java.lang.String userId, java.lang.String clientInfoJson);

  @Deprecated
  public native String[] updateUserSettingsCacheFor(String userId);
  public native IServerConnection getServerConnection();

  public native void setSyncSettingsWithServer(boolean sync);

  public native String[] listCachedUserProfiles();
  public native String scheduleProfileUpdate(String userId);
  public native String scheduleProfileUpdate(String userId, String profileId);
  /**
   * Update progress needs both the userId and the taskId, while download progress needs only the
   * taskId.
   */
  public native float getProfileUpdateProgress(String userId, String taskId);
  public native String scheduleProfileDownload(String userId, String profileId,
      int recognizerService);
  /**
   * Same as the three-argument overload, plus a providerName string.
   */
  public native String scheduleProfileDownload(String userId, String profileId,
      int recognizerService, String providerName);
  public native float getProfileDownloadProgress(String taskId);
}
