/*
 * Callback contract for recognizer events; state changes arrive as raw ints rather than enum
 * values, and every callback receives the source recognizer.
 */
package com.talmezo.cds.interactive;

public interface IRecognizerListener
{
  void recognizerStateChanged(IAsyncRecognizer source, int oldState, int newState);
  void connectionStateChanged(IAsyncRecognizer source);
  void resultFinalized(IAsyncRecognizer source, AsyncResult result);
  void configurationError(IAsyncRecognizer source, String option);
}
