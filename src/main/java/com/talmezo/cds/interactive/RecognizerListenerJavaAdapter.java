/*
 * Native-backed object built around a JavaEventBridge. IAsyncRecognizer creates one when its first
 * listener is added and registers it natively. Its four callback methods have the same signatures
 * as IRecognizerListener, though the class does not implement that interface.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class RecognizerListenerJavaAdapter extends RefObject
{
  protected RecognizerListenerJavaAdapter(long nativeHandle) {
    super(nativeHandle);
  }

  public native static long RecognizerListenerJavaAdapter_(
     JavaEventBridge bridge
     );

  /**
   * Obtains its handle by passing the bridge to the static native factory before the superclass
   * constructor runs.
   */
  public RecognizerListenerJavaAdapter(JavaEventBridge bridge)
  {
    super(RecognizerListenerJavaAdapter_(bridge));
  }

  public native void resultFinalized(IAsyncRecognizer source, AsyncResult result);
  public native void configurationError(IAsyncRecognizer source, String option);
  public native void connectionStateChanged(IAsyncRecognizer source);
  public native void recognizerStateChanged(IAsyncRecognizer source, int oldState, int newState);

  /**
   * Native method with no Java body.
   */
  public native void triggerAll();
}
