/*
 * Creates a native feature that computes deltas over another feature's output. Its Descriptor
 * reads dimX (default 0) and an optional name from XML before calling construct.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
   Compute delta values for selected input feature vector.
*/
public class ProsodicFeatureDelta extends ProsodicFeature {
  protected ProsodicFeatureDelta(long objPtr) {
    super(objPtr);
  }

  @Override
  public native double[] eval(int vid, int f1, int f2);

  public static native ProsodicFeatureDelta
  construct(ProsodicFeature inp, int dimX);

  public static class Descriptor
      extends ProsodicFeature.Descriptor {
    public Descriptor(String name, Attributes atts, Node parent, Document doc) {
      super(name, atts, parent, doc);
    }

    /**
     * Builds in a fixed order: construct, optional setName, setObject only when isMember is true,
     * then buildNodes on the new object. The object is returned in every case.
     */
    public Object buildObject(ProsodicFeature inp, boolean isMember)
    throws Throwable {
      int dimX = getIntAttribute("dimX", 0);
      String name = getAttribute("name", false);
      ProsodicFeature pftr = construct(inp, dimX);
      if (name != null) pftr.setName(name);
      if (isMember) setObject(pftr);
      buildNodes(pftr, isMember);
      return pftr;
    }

    @Override
    public final Class getType() {
      return ProsodicFeatureDelta.class;
    }
  }
}
