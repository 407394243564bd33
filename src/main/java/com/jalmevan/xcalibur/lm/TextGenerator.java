/*
 * Wraps a generator that lives on the native side. The public constructor passes a CountsStream
 * and flags to the native factory TextGenerator_ and hands the returned address to RefObject.
 * Every sequence query is then a native call by index. SequenceTextIterator walks indexes from 0
 * up to the count it reads once when it is created, and returns each sequence's text.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.itf.RefObject;

import java.util.Iterator;

public class TextGenerator
  extends RefObject
  implements Iterable<String>
{
  protected TextGenerator(long address)
  {
    super(address);
  }

  public TextGenerator(CountsStream sOwnerCountsStream, int flags)
  {
    super(TextGenerator_(sOwnerCountsStream, flags));
  }

  public static class SequenceTextIterator
    implements Iterator<String>
  {
    TextGenerator generator_;
    int  sequenceN_;

    /**
     * Starts at -1 so the first next() moves to index 0; getSequence and getSequenceWordN read the
     * entry at index_, so they refer to the sequence last returned by next().
     */
    int  index_ = -1;

    public SequenceTextIterator(TextGenerator generator)
    {
      generator_ = generator;
      sequenceN_ = generator_.getSequenceN();
    }

    public int[] getSequence() { return generator_.getSequence(index_); }
    public int   getSequenceWordN() 
    { 
      return generator_.getSequenceWordN(index_); 
    }

    public boolean hasNext() { return (index_ + 1) < sequenceN_; }

    public String  next() { index_++; return generator_.getSequenceText(index_); }

    public void    remove() { throw new UnsupportedOperationException("TextGenerator.SequenceIterator.remove() not supported"); }
  }


  public native int[] getSequence(int index);
  public native String getSequenceText(int index);
  public native int getSequenceWordN(int index);
  public native int getSequenceN();


  public SequenceTextIterator iterator() { return new SequenceTextIterator(this); }

  /*----------------------------------------------------------------------+
   | ____    Private section
   +----------------------------------------------------------------------*/

  /*----------------------------------------------------------------------+
   | TextGenerator_                                                        |
   +----------------------------------------------------------------------*/
  private static native long TextGenerator_(CountsStream owner, int options);

}
