/*
 * Wraps a native counts stream built in memory for a given order, size and vocabulary; reading,
 * resetting, rewinding and shrinking all run natively.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.word.Vocab;

public class MemCountsStream  extends  CountsStream {

  public MemCountsStream(int order, int size, Vocab vocab) {
    super(MemCountsStream_(order, size, vocab));
  }
  
  protected MemCountsStream(long handle) {
    super(handle);
  }
  
  private static native long MemCountsStream_(int order, int size, Vocab vocab);
  
  public native void minSize();
  public native int[] read();
  public native void reset();
  public native void rewind();
  
}
