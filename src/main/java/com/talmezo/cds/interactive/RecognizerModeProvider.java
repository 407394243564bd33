/*
 * Concrete IRecognizerModeProvider whose native handle is built from a storage manager, a server
 * connection and a user manager. Static native helpers, usable without an instance, check
 * recognizer availability and validate, standardize and compare channel names.
 */
package com.talmezo.cds.interactive;

import com.talmezo.cds.cdslib.ServerConnection;

public class RecognizerModeProvider extends IRecognizerModeProvider
{
  public RecognizerModeProvider(
     IStorageManager                     fileStore,
     ServerConnection                    serverConnection,
     IUserManager                        userManager) {
    // The static factory runs during evaluation of the super(...) argument, so the handle exists
    // before the superclass constructor.
    super(RecognizerModeProvider_(fileStore, serverConnection, userManager));
  }

  public native static long RecognizerModeProvider_(
     IStorageManager                     fileStore,
     ServerConnection                    serverConnection,
     IUserManager                        userManager);

  protected RecognizerModeProvider(long nativeHandle) {
    super(nativeHandle);
  }

  /**
   * The storage manager parameter comes first here but last in getPendingRecognizerDownloadTaskId;
   * the string credentials also come in a different order, so callers should check argument
   * positions.
   */
  public native static boolean isRecognizerAvailable(IStorageManager fileManager, String recognizerName, String userName, String password);
  public native static boolean isChannelValid(String channel);
  public native static String standardizeChannelName(String channel);
  public native static boolean isChannelCompatible(String channel, String targetChannel);
  public native static String getPendingRecognizerDownloadTaskId(String recognizerName, String userName, String password, IStorageManager fileManager);
}
