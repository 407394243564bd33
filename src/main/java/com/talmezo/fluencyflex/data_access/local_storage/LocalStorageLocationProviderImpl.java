/*
 * Resolves the app's on-disk directory layout under the application files directory, and creates
 * each subdirectory the first time it is asked for. Every path is built from getLocalStoragePath:
 * fixed subfolders for diagnostics, shared data and logs, plus a per-user folder named after the
 * logged-in user, with its own data subfolder. Per-user paths depend on the login manager's
 * current user and come back null when there is none.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import android.text.TextUtils;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.User;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalStorageLocationProviderImpl implements LocalStorageLocationProvider {

   private static final Logger logger = LoggerFactory.getLogger(LocalStorageLocationProviderImpl.class.getSimpleName());

   @Override
   public String getDiagnosticsStoragePath() {
      String diagnosticsPath = null;
      String localPath = getLocalStoragePath();
      if (null != localPath) {
         diagnosticsPath = localPath + "/Diagn";
         File diagnosticsDir = new File(diagnosticsPath);
         if (!diagnosticsDir.isDirectory()) {
            logger.debug("Diagnostics dir DOESN'T exists. Will create " + diagnosticsPath);
            diagnosticsDir.mkdir();
         }
      } else {
         logger.warn("Local path was null");
      }
      return diagnosticsPath;
   }

   @Override
   public String getLocalStoragePath() {
      // Base of every other path: the absolute path of the application context's internal files
      // directory, looked up through the data-access component on each call.
      return DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getFilesDir().getAbsolutePath();
   }

   @Override
   public String getLocalStoragePathForCurrentUser() {
      String localPathForCurrentUser = null;
      User mmodal = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
      // Requires a current user with a non-empty username; otherwise this logs an error and
      // returns null, which the per-user data path then passes on.
      if (null != mmodal && !TextUtils.isEmpty(mmodal.getUsername())) {
         // The folder name is the upper-cased username with backslashes turned into underscores,
         // so "dom\abc" gives <files>/DOM_ABC rather than a name containing a backslash.
         if (mmodal.getUsername().toUpperCase().contains("\\")) {
            localPathForCurrentUser =
                  getLocalStoragePath() + "/" + mmodal.getUsername().toUpperCase().replace("\\", "_");
         } else {
            localPathForCurrentUser = getLocalStoragePath() + "/" + mmodal.getUsername().toUpperCase();
         }
         File localDirForCurrentUserFile = new File(localPathForCurrentUser);
         if (!localDirForCurrentUserFile.isDirectory()) {
            logger.info("Local dir DOESN'T exist. Will create " + localPathForCurrentUser);
            localDirForCurrentUserFile.mkdir();
         }
      } else {
         logger.error("User or username is null");
      }
      return localPathForCurrentUser;
   }

   @Override
   public String getLocalStoragePathForData() {
      // Shared rather than user-specific: always <files>/data, created if missing.
      String path = getLocalStoragePath() + "/data";
      File localDirForCurrentUserFile = new File(path);
      if (!localDirForCurrentUserFile.isDirectory()) {
         logger.info("Local dir DOESN'T exist. Will create " + path);
         localDirForCurrentUserFile.mkdir();
      }
      return path;
   }

   @Override
   public String getLocalStoragePathForDataForCurrentUser() {
      String localPathForDataForCurrentUser;
      // Builds on the per-user folder, which that call also creates, so this yields
      // <files>/<USER>/data, or null when no user is logged in.
      String localPathForCurrentUser = getLocalStoragePathForCurrentUser();
      if (null != localPathForCurrentUser) {
         localPathForDataForCurrentUser = localPathForCurrentUser + "/data";
         File localDataDirForCurrentUserFile = new File(localPathForDataForCurrentUser);
         if (!localDataDirForCurrentUserFile.isDirectory()) {
            logger.info("Local dir DOESN'T exist. Will create " + localPathForDataForCurrentUser);
            localDataDirForCurrentUserFile.mkdir();
         }
      } else {
         localPathForDataForCurrentUser = null;
         logger.error("Local dir for user is not available");
      }
      return localPathForDataForCurrentUser;
   }

   @Override
   public String getLocalStoragePathForLogs() {
      // Always <files>/logs, created if missing.
      String path = getLocalStoragePath() + "/logs";
      File logDir = new File(path);
      if (!logDir.isDirectory()) {
         logger.info("Local dir DOESN'T exist. Will create " + path);
         logDir.mkdir();
      }
      return path;
   }
}
