/*
 * Wraps a native stream that combines the two CountsStream inputs given at construction; read and
 * rewind run natively.
 */
package com.jalmevan.xcalibur.lm;

public class MergeCountsStream extends CountsStream {

  private static native long MergeCountsStream_(CountsStream stream1, CountsStream stream2);
  
  public MergeCountsStream(CountsStream stream1, CountsStream stream2) {
    super(MergeCountsStream_(stream1, stream2));
  }
 
  public native int[] read();

  public native void rewind();
}
