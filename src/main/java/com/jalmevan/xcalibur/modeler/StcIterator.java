package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.IndexIterator;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * STCITERATOR
 *
 * Structure iterator
 *
 */
public class StcIterator extends RefObject implements IndexIterator
{
  /**
   * Constructor
   *
   * @param ptr pointer to java object
   */
  protected StcIterator(long ptr)
  {
    // The constructor is protected, so iterators are handed out rather than built directly. at,
    // next, isNull, hasElements, getIndex and getSize are final natives that fulfil IndexIterator,
    // and subclasses cannot replace them.
    super(ptr);
  }

  /**
   * Positions the iterator at given index.
   */
  public final native boolean at(int i);

  /**
   * True if the next element exists.
   */
  public final native boolean next();

  /**
   * Is null.
   */
  public final native boolean isNull();

  /**
   * True if iterator has elements.
   */
  public final native boolean hasElements();

  /**
   * Gets the current index.
   */
  public final native int getIndex();

  /**
   * Gets the size.
   */
  public final native int getSize();

  /**
   * Gets the current name.
   */
  public native String getName();

  /**
   * Gives the associated stc item
   */
  public native StcMatrix getStcMatrix();

  /**
   * Gives the associated stc model
   */
  public native MixtureMap getStcMap();

  /**
   * Gives the associated pattern index
   */
  public native int getPatternIndex();

  /**
   * Gives the associated pattern.
   */
  public native VectorFloat getPattern();

  /**
   * Finds the index for model identification
   */
  public native boolean find(String name);

/**
 * Transform given pattern given phonetic context.
 */

public native VectorFloat transform(VectorFloat output);

  /**
   * Transform given pattern given phonetic context.
   */

  public native VectorFloat transform(VectorFloat pattern, int outContext);

  /**
   * Resets the item.
   */
  public native void reset();

  /**
   * Gets the value.
   */
  public native float getValue(int ix, int ox, int iv);

  /**
   * Sets the value.
   */
  public native void setValue(int ix, int ox, int iv, float val);
}
