/*
 * Native iterator over Gaussian mixtures that reports, for its current position, a name, a Gauss
 * count, an offset and the owning MixGaussMap, and can be positioned by name with find. With only
 * a protected address constructor, instances are created from native or subclass code rather than
 * directly.
 */
package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.IndexIterator;
import com.jalmevan.xcalibur.itf.RefObject;

public class MixGaussIterator extends RefObject implements IndexIterator
  {
  protected MixGaussIterator(long address) {
    super(address);
  }

  public native boolean find(String theName);

  public native int getGaussN() ;

  public native String getName();

  public native MixGaussMap getMixGaussMap();

  public native int getOffset();

  public final native boolean hasElements() ;

  public final native int getIndex() ;

  public final native int getSize();

  public final native boolean isNull();

  public final native boolean next();

} // class MixGaussIterator
