package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.IndexIterator;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * MIXTUREITERATOR
 * 
 * Mixture iterator.
 * 
 */
public class MixtureIterator extends RefObject implements IndexIterator
{
/**
 *  Protected constructor.
 */
  protected MixtureIterator(long ptr)
  {
    // The constructor is protected. Iterators are obtained from MixtureMap.begin and
    // MixtureMap.find, which return this type. In copyModels, isNull on a find result means the
    // name is not in the map, and the iterator is then not used for any lookup.
    super(ptr);
  }

/**
 *  Is null.
 */
  public final native boolean isNull();

/**
 *  True if the next element exists.
 */
public final native boolean next();

/**
 *  Positions the iterator at given index.
 */
public final native boolean at(int ind);

/* Interface IndexIterator methods */

/**
 *  True if iterator has elements.
 */
public final native boolean hasElements();

/**
 *  Gets the current index.
 */
public final native int getIndex();

/**
 *  Gets the size.
 */
public final native int getSize();

  /*****************************************************************************/
  /** @brief Finds given name.
   * 
   * Finds given name.
   */  
public native boolean find(String name);
  /**
   * Gets the current model index.
   */
public native int getModelIndex();

/**
 * Gets the current name.
 */
public native String getName();

/**
 * Get enclosing map
 */
public native MixtureMap getMixtureMap();

/**
 * Gets the associated gaussset.
 */
public native int getGaussSetX();

/**
 * Gets the associated gaussset number of gaussians.
 */
public native int getGaussN();

/**
 * Gets the offset.
 */
public native int getOffset();

/**
 * Gets the stc index.
 */
public native int getStcIndex();



}
