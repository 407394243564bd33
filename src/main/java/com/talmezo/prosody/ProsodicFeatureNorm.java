/*
 * Normalizes selected features of another feature in native code and, unlike the other wrappers,
 * exposes its statistics. Callers can read or replace the mean and isd vectors, clear or update
 * accumulated state, and switch variance normalization with setDoVN. The Descriptor sets the
 * initial configuration from four XML attributes.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
   Standard Normalization on selected features.
*/
public class ProsodicFeatureNorm extends ProsodicFeature {
  protected ProsodicFeatureNorm(long objPtr) {
    super(objPtr);
  }

  public native void clear();
  public native void update();
  @Override
  public native double[] eval(int vid, int f1, int f2);
  public native VectorFloat getMean();
  public native VectorFloat getIsd();
  public native void setMean(VectorFloat mean);
  public native void setIsd(VectorFloat isd);
  public native void setDoVN(boolean doVN);

  public static native ProsodicFeatureNorm
  construct(ProsodicFeature inp, int dimX, int dimN, int updateN, boolean doVN);

  public static class Descriptor
      extends ProsodicFeature.Descriptor {
    public Descriptor(String name, Attributes atts, Node parent, Document doc) {
      super(name, atts, parent, doc);
    }

    public Object buildObject(ProsodicFeature inp, boolean isMember)
    throws Throwable {
      int dimX = getIntAttribute("dimX", 0);
      int dimN = getIntAttribute("dimN", 0);
      int updateN = getIntAttribute("updateN", 0);
      // doVN defaults to false, while dimX, dimN and updateN default to 0 when absent. setDoVN can
      // still change the flag after construction.
      boolean doVN = getBooleanAttribute("doVN", false);
      String name = getAttribute("name", false);
      ProsodicFeature pftr = construct(inp, dimX, dimN, updateN, doVN);
      if (name != null) pftr.setName(name);
      if (isMember) setObject(pftr);
      buildNodes(pftr, isMember);
      return pftr;
    }

    @Override
    public final Class getType() {
      return ProsodicFeatureNorm.class;
    }
  }
}
