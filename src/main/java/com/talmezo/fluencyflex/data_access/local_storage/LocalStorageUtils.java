/*
 * Stores strings as AES-encrypted files and converts objects to and from JSON for them. The save
 * and get calls pick a directory from the location provider (shared data, per-user data, or a
 * subfolder of it), then saveToFile and getFromFile do the work while holding a lock keyed by file
 * name. Each file holds a random 16-byte IV followed by AES/CBC ciphertext. The key comes either
 * from a caller-given password run through PBKDF2 with a device-wide salt, or from getKey, which
 * unwraps or creates a per-user key kept encrypted in preferences and caches it in static fields.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalStorageUtils {

   private static final Logger logger = LoggerFactory.getLogger(LocalStorageUtils.class.getSimpleName());

   /**
    * username and encrptKey cache the last unwrapped file key and the user it belongs to. Both are
    * read and written only inside synchronized(lock) in getKey.
    */
   private static String username = null;
   private static byte[] encrptKey = null;
   private static final Object lock = new Object();
   /**
    * Holds one monitor object per file name, created on demand and never removed. lockMapLock
    * guards the HashMap itself.
    */
   private static final Map<String, Object> lockMap = new HashMap<String, Object>();
   private static final ReadWriteLock lockMapLock = new ReentrantReadWriteLock();

   /**
    * Uses PBKDF2 with HMAC-SHA1, 1000 iterations and a 256-bit output, so the returned key is 32
    * bytes and the ciphers below run as AES-256. Returns null if the algorithm or key spec is
    * rejected, which callers treat as having no key.
    */
   static byte[] createSecretKey(char[] password, byte[] salt) {
      byte[] filesKAesKey = null;
      SecretKeyFactory factory;
      try {
         factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
         KeySpec spec = new PBEKeySpec(password, salt, 1000, 256); // 256 is the
                                                                   // key size.
         SecretKey tmp = factory.generateSecret(spec);
         filesKAesKey = tmp.getEncoded();
      } catch (NoSuchAlgorithmException e) {
         logger.error("No Algo", e);
      } catch (InvalidKeySpecException e) {
         logger.error("Key spec", e);
      }
      return filesKAesKey;
   }

   private static byte[] decryptData(byte[] encrptedData, byte[] KAesKey) {
      byte[] decrptedData = null;
      // Input must be longer than the 16-byte IV prefix; a blob that is only an IV, or shorter,
      // yields null instead of an exception.
      if (encrptedData.length <= 16) {
         return null;
      }

      IvParameterSpec iv = new IvParameterSpec(encrptedData, 0, 16);
      SecretKeySpec skeySpec = new SecretKeySpec(KAesKey, "AES");

      try {
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
         // Ciphertext starts after the IV. For example, a 48-byte file gives 16 IV bytes and 32
         // ciphertext bytes, which is 16 to 31 bytes of plaintext once PKCS5 padding is removed.
         // Any crypto failure, including a wrong key showing up as bad padding, is logged and
         // returns null.
         decrptedData = cipher.doFinal(encrptedData, 16, encrptedData.length - 16);
      } catch (NoSuchAlgorithmException e) {
         logger.error("Crypt algo not available", e);
      } catch (NoSuchPaddingException e) {
         logger.error("Padding not available", e);
      } catch (InvalidAlgorithmParameterException e) {
         logger.error("Invalid parameters", e);
      } catch (InvalidKeyException e) {
         logger.error("Key not available", e);
      } catch (BadPaddingException e) {
         logger.error("Bad padding", e);
      } catch (IllegalBlockSizeException e) {
         logger.error("Bad block size", e);
      } catch (OutOfMemoryError e) {
         logger.error("Out of memmory error", e);
      }

      return decrptedData;
   }

   private static byte[] deriveKey(String username) {
      // The salt is the device-wide one from getSalt, so on this install the same string always
      // derives the same key.
      return createSecretKey(username.toCharArray(), getSalt());
   }

   private static byte[] encryptData(byte[] data, byte[] KAesKey) {
      // A fresh random IV per call means encrypting the same data twice produces different bytes.
      byte[] iv = generateIv();
      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      SecretKeySpec skeySpec = new SecretKeySpec(KAesKey, "AES");

      byte[] encodedData = null;

      try {
         // Do the encryption
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
         byte[] DataAesData = cipher.doFinal(data);

         // Move to one byte [] for easier of use - we return the IV and data
         encodedData = new byte[iv.length + DataAesData.length];
         System.arraycopy(iv, 0, encodedData, 0, iv.length);
         System.arraycopy(DataAesData, 0, encodedData, iv.length, DataAesData.length);
      } catch (NoSuchAlgorithmException e) {
         logger.error("Crypt algo not available", e);
      } catch (NoSuchPaddingException e) {
         logger.error("Padding not available", e);
      } catch (InvalidAlgorithmParameterException e) {
         logger.error("Invalid parameters", e);
      } catch (InvalidKeyException e) {
         logger.error("Key not available", e);
      } catch (BadPaddingException e) {
         logger.error("Bad padding", e);
      } catch (IllegalBlockSizeException e) {
         logger.error("Bad block size", e);
      } catch (OutOfMemoryError e) {
         logger.error("Out of memmory error", e);
      }

      return encodedData;
   }

   private static byte[] generateIv() {
      SecureRandom random = new SecureRandom();
      byte[] seed = new byte[16];
      random.nextBytes(seed);
      return seed;
   }

   /**
    * Produces 32 random bytes, used for both the device salt and the per-user salt.
    */
   private static byte[] generateSalt() {
      SecureRandom random = new SecureRandom();
      byte[] seed = new byte[32];
      random.nextBytes(seed);
      return seed;
   }

   static String getData(String name, String password) {
      // Reads from the shared data directory using a key derived from the given password, not the
      // current user's key.
      String directoryPath =
            DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider()
                  .getLocalStoragePathForData();
      String fileText = null;
      if (directoryPath != null) {
         fileText = getFromFile(directoryPath, name, password);
      } else {
         logger.error("Directory path for data couldn't be found while fetching " + name);
      }
      return fileText;
   }

   static String getDataForCurrentUser(String name) {
      String directoryPath =
            DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider()
                  .getLocalStoragePathForDataForCurrentUser();
      String fileText = null;
      if (directoryPath != null) {
         // Passing null as the password makes getFromFile use the current user's key from getKey.
         fileText = getFromFile(directoryPath, name, null);
      } else {
         logger.error("Directory path for data couldn't be found while fetching " + name);
      }
      return fileText;
   }

   static String getDataForCurrentUserInDir(String name, String dir) {
      String directoryPath =
            DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider()
                  .getLocalStoragePathForDataForCurrentUser();
      String fileText = null;
      if (directoryPath != null) {
         // dir is joined as a subfolder of the per-user data directory. The same name in another
         // subfolder is a different file, but it shares the same monitor, since locks are keyed by
         // file name only.
         fileText = getFromFile(directoryPath + File.separator + dir, name, null);
      } else {
         logger.error("Directory path for data couldn't be found while fetching " + name);
      }
      return fileText;
   }

   /**
    * Uses a double-checked lookup. It tries under the read lock; on a miss it drops that lock,
    * takes the write lock and checks again in case another thread added the entry meanwhile. It
    * then retakes the read lock before releasing the write lock, so the outer finally always has a
    * read lock to release.
    */
   private static Object getFileLockObject(String fileName) {
      Object fileLock;
      lockMapLock.readLock().lock();
      try {
         fileLock = lockMap.get(fileName);
         if (fileLock == null) {
            lockMapLock.readLock().unlock();
            lockMapLock.writeLock().lock();
            try {
               fileLock = lockMap.get(fileName);
               if (fileLock == null) {
                  fileLock = new Object();
                  lockMap.put(fileName, fileLock);
               }
               lockMapLock.readLock().lock();
            } finally {
               lockMapLock.writeLock().unlock();
            }
         }
      } finally {
         lockMapLock.readLock().unlock();
      }
      return fileLock;
   }

   private static String getFromFile(String dir, String fileName, String password) {
      String fileText = null;
      // Holds the per-name monitor for the whole read, so it cannot interleave with a saveToFile
      // of the same name.
      synchronized (LocalStorageUtils.getFileLockObject(fileName)) {
         File filesFile = new File(dir, fileName);
         InputStream FileInputStream = null;
         try {
            // A missing file is not treated as an error; the method just returns null.
            if (filesFile.exists()) {
               ByteArrayOutputStream encrptedData = new ByteArrayOutputStream();

               byte[] b = new byte[1024];
               FileInputStream = new FileInputStream(filesFile);

               int read;

               while ((read = FileInputStream.read(b)) != -1) {
                  encrptedData.write(b, 0, read);
               }

               byte[] filesKAesKey = null;

               if (password != null) {
                  // given password
                  filesKAesKey = deriveKey(password);
               } else {// use stored password
                  filesKAesKey = getKey();
               }
               // The key is chosen after the whole file is read. A missing key, a failed
               // decryption or empty plaintext all produce null, so callers cannot tell these
               // cases apart.
               byte[] decryptedFile =
                     filesKAesKey == null ? null : decryptData(encrptedData.toByteArray(), filesKAesKey);
               if (decryptedFile != null && decryptedFile.length > 0) {
                  // Decodes with the platform default charset, matching getBytes() in saveToFile.
                  fileText = new String(decryptedFile);
               }
            }
         } catch (IOException e1) {
            logger.error("Error fetching " + fileName + " at " + dir, e1);
         } finally {
            if (FileInputStream != null) {
               try {
                  FileInputStream.close();
               } catch (IOException e) {
                  logger.error("Error closing stream " + fileName + " at " + dir, e);
               }
            }
         }
      }
      return fileText;
   }

   /**
    * This method and getObjectFromJson use PHIIncludeExclusionStrategy. The PHI variants below use
    * PHIExcludeExclusionStrategy plus the NoSerializationMarker adapter. Nulls are written out
    * explicitly.
    */
   static String getJsonForObject(Object object, Type type) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.setExclusionStrategies(new PHIIncludeExclusionStrategy());
      gsonBuilder.serializeNulls();
      Gson gson = gsonBuilder.create();
      return gson.toJson(object, type);
   }

   /**
    * Returns the current user's file key. It returns null when there is no user, no username or no
    * password, or when no stored key can be unwrapped and there is no HTTP username to make a new
    * one.
    */
   private static byte[] getKey() {
      byte[] filesAesKey = null;
      User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
      if (null != user && null != user.getUsername()) {
         synchronized (lock) {
            // A cache hit needs the cached key to belong to the same username; switching users
            // forces the stored key to be unwrapped again.
            if (user.getUsername().equals(username) && encrptKey != null) {
               filesAesKey = encrptKey;
            } else {
               if (!TextUtils.isEmpty(user.getPassword())) {
                  // Wrapping key, derived from the user's password and the device salt. It only
                  // encrypts the stored file key and is never used on the files themselves.
                  byte[] tempkey = deriveKey(user.getPassword());

                  PreferenceManager preferenceManager =
                        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

                  byte[] kAESKey = null;

                  // Try the existing one:
                  String kAESKeyEncrptedEncoded = preferenceManager.getKSet();
                  if (!TextUtils.isEmpty(kAESKeyEncrptedEncoded)) {
                     // The stored value is Base64 of IV plus ciphertext, as written by
                     // encryptData. A wrong password makes decryption return null, so the code
                     // falls through to creating a new key.
                     kAESKey = decryptData(Base64.decode(kAESKeyEncrptedEncoded, Base64.NO_WRAP), tempkey);
                     if (kAESKey != null) {
                        encrptKey = kAESKey;
                        filesAesKey = kAESKey;
                        username = user.getUsername();
                     }
                  }

                  // if fail create a new one:
                  if (filesAesKey == null) {
                     if (null != user.getHttpAuth() && null != user.getHttpAuth().getHttpUsername()) {
                        // The new file key is derived from the HTTP username and a per-user salt.
                        // It is then wrapped with the password key and stored through setKSet,
                        // replacing any earlier stored value.
                        byte[] content =
                              LocalStorageUtils.createSecretKey(user.getHttpAuth().getHttpUsername()
                                    .toCharArray(), getSaltForCurrentUser());

                        byte[] encrpt = encryptData(content, tempkey);
                        preferenceManager.setKSet(Base64.encodeToString(encrpt, Base64.NO_WRAP));

                        encrptKey = content;
                        filesAesKey = content;
                        username = user.getUsername();
                     }
                  }
               }
            }
         }
      }
      return filesAesKey;
   }

   /**
    * Uses the same Gson settings as getJsonForObject, in the reading direction.
    */
   static <T> T getObjectFromJson(String json, Type type) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.setExclusionStrategies(new PHIIncludeExclusionStrategy());
      gsonBuilder.serializeNulls();
      Gson gson = gsonBuilder.create();
      return gson.fromJson(json, type);
   }

   static <T> T getObjectFromPHIJson(String json, Type type) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.setExclusionStrategies(new PHIExcludeExclusionStrategy());
      gsonBuilder.registerTypeAdapter(NoSerializationMarker.class, new NoSerializationMarker.NoSerializationMarkerAdapter());
      gsonBuilder.serializeNulls();
      Gson gson = gsonBuilder.create();
      return gson.fromJson(json, type);
   }

   static String getPHIJsonForObject(Object object, Type type) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.setExclusionStrategies(new PHIExcludeExclusionStrategy());
      gsonBuilder.registerTypeAdapter(NoSerializationMarker.class, new NoSerializationMarker.NoSerializationMarkerAdapter());
      gsonBuilder.serializeNulls();
      Gson gson = gsonBuilder.create();
      return gson.toJson(object, type);
   }

   /**
    * Device-wide salt: generated once, saved as Base64 without line wraps through setSSet, then
    * read back on every later call, so derived keys stay the same across runs.
    */
   private static byte[] getSalt() {
      PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
      String saltString = preferenceManager.getSSet();
      if (TextUtils.isEmpty(saltString)) {
         byte[] salt = generateSalt();
         preferenceManager.setSSet(Base64.encodeToString(salt, Base64.NO_WRAP));
         return salt;
      } else {
         return Base64.decode(saltString, Base64.NO_WRAP);
      }
   }

   /**
    * Same scheme as getSalt, but stored through the per-user preference accessors.
    */
   private static byte[] getSaltForCurrentUser() {
      PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
      String saltString = preferenceManager.getSSetForUser();
      if (TextUtils.isEmpty(saltString)) {
         byte[] salt = generateSalt();
         preferenceManager.setSSetForUser(Base64.encodeToString(salt, Base64.NO_WRAP));
         return salt;
      } else {
         return Base64.decode(saltString, Base64.NO_WRAP);
      }
   }

   /**
    * Writes to the shared data directory with a password-derived key. If no directory is returned,
    * nothing is written and only an error is logged.
    */
   static void saveData(String data, String name, String password) {
      String directoryPath =
            DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider()
                  .getLocalStoragePathForData();
      if (directoryPath != null) {
         saveToFile(data, directoryPath, name, password);
      } else {
         logger.error("Directory path for data couldn't be found while saving " + name);
      }
   }

   static void saveDataForCurrentUser(String data, String name) {
      String directoryPath =
            DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider()
                  .getLocalStoragePathForDataForCurrentUser();
      if (directoryPath != null) {
         saveToFile(data, directoryPath, name, null);
      } else {
         logger.error("Directory path for data couldn't be found while saving " + name);
      }
   }

   static void saveDataForCurrentUserInDir(String data, String name, String dir) {
      String directoryPath =
            DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider()
                  .getLocalStoragePathForDataForCurrentUser();
      if (directoryPath != null) {
         // saveToFile creates the subfolder with mkdirs if needed.
         saveToFile(data, directoryPath + File.separator + dir, name, null);
      } else {
         logger.error("Directory path for data couldn't be found while saving " + name);
      }
   }

   /**
    * Returns quietly with no key or a failed encryption, without touching the file, so an existing
    * file keeps its old content.
    */
   private static void saveToFile(String fileText, String dir, String fileName, String password) {
      byte[] filesKAesKey = null;
      if (password != null) {
         // use given password
         filesKAesKey = deriveKey(password);
      } else {// use stored
         filesKAesKey = getKey();
      }
      if (null == filesKAesKey) {
         return;
      }

      // Encryption runs before the file lock is taken, so only the disk write is serialized.
      byte[] data = fileText.getBytes();
      byte[] encrptedData = encryptData(data, filesKAesKey);
      if (encrptedData != null && encrptedData.length > 0) {
         synchronized (LocalStorageUtils.getFileLockObject(fileName)) {
            File filesFile = new File(dir, fileName);

            OutputStream os = null;
            try {
               File directory = new File(dir);
               if (!directory.isDirectory()) {
                  logger.info("Local dir DOESN'T exist. Will create " + dir);
                  // Uses mkdirs rather than mkdir because dir may be a nested subfolder from
                  // saveDataForCurrentUserInDir.
                  directory.mkdirs();
               }
               // append is false, so each save replaces the whole file.
               os = new FileOutputStream(filesFile, false);

               os.write(encrptedData);
               os.flush();
            } catch (IOException e) {
               logger.error("Error saving " + fileName + " at " + dir, e);
            } finally {
               if (os != null) {
                  try {
                     os.close();
                  } catch (IOException e) {
                     logger.error("Error closing stream " + fileName + " at " + dir, e);
                  }
               }
            }
         }
      }
   }
}
