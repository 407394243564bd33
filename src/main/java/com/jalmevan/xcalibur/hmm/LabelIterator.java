/*
 * Java handle on a native iterator over the labels of a LabelMap; every method but the protected
 * key constructor is native, including lookup by name and conversion to a lattice Hypo.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.IndexIterator;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.lattice.Hypo;

public class LabelIterator extends RefObject implements IndexIterator {
  protected LabelIterator(long key) {
    super(key);
  }

  public final native int getIndex();

  public final native boolean next();

  public final native int getSize();

  public native Label getLabel();

  public native String getName();

  public final native boolean hasElements();

  public final native boolean isNull();

  public native LabelMap getLabelMap();
  
  public native Hypo toHypoWithFillerInsts(String[] fillerInsts);

  public native Hypo toHypoWithFillerInsts(String[] fillerInsts, LabelFilter labelFilter);

  public native boolean find(String labelName);

}
