/*
 * Wraps a native CountsStream created either around an IWriter with an order, or around an href
 * and character set; both forms take a vocabulary, and reading, rewinding and finalization all run
 * natively.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.base.CharSet;
import com.jalmevan.xcalibur.base.IWriter;
import com.jalmevan.xcalibur.word.Vocab;

public class TextCountsStream extends CountsStream {

  private static native long TextCountsStream_(int order, IWriter writer, Vocab vocab);
  public TextCountsStream(int order, IWriter writer, Vocab vocab) {
    super(TextCountsStream_(order, writer, vocab));
  }
  
  private static native long TextCountsStream_(String href, CharSet charSet, Vocab vocab);
  public TextCountsStream(String href, CharSet charSet, Vocab vocab) {
    super(TextCountsStream_(href, charSet, vocab));
  }

  public native int[] read();
  public native void finalize();
  public native void rewind();

}
