/*
 * Native-backed result object of the type IRecognizerProvider.decodeNext returns. It holds paired
 * getters and setters for result array, last stream id, suspended flag, error code and error
 * description. saveObject writes it to an ObjectOutputStream along with a CodeVersion.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.CodeVersion;

public class RecognizerProviderResult extends RefObject
{
  /**
   * Creates an empty native object through the static factory; the protected constructor instead
   * wraps an existing handle.
   */
  public RecognizerProviderResult() {
    super(RecognizerProviderResult_());
  }

  public native static long RecognizerProviderResult_();

  protected RecognizerProviderResult(long nativeHandle) {
    super(nativeHandle);
  }

  public native AsyncResult[] getResults();
  public native void setResults(AsyncResult[] results);
  public native int getLastStreamId();
  public native void setLastStreamId(int streamId);
  public native boolean isSuspended();
  public native void setSuspended(boolean suspended);
  public native int getErrorCode();
  public native void setErrorCode(int errorCode);
  public native String getErrorDescription();
  public native void setErrorDescription(String description);
  public native void saveObject(ObjectOutputStream stream, CodeVersion version);
}
