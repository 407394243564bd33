/*
 * Selects percentiles from chosen dimensions of another feature in native code, and the Descriptor
 * reads dimX and a float list of percentiles from XML.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
   Select Percentiles for given dimensions of input vector.
*/
public class ProsodicFeaturePercentiles extends ProsodicFeature {
  protected ProsodicFeaturePercentiles(long objPtr) {
    super(objPtr);
  }

  @Override
  public native double[] eval(int vid, int f1, int f2);

  public static native ProsodicFeaturePercentiles
  construct(ProsodicFeature inp, int dimX, float[] percentiles);

  public static class Descriptor
      extends ProsodicFeature.Descriptor {
    public Descriptor(String name, Attributes atts, Node parent, Document doc) {
      super(name, atts, parent, doc);
    }

    public Object buildObject(ProsodicFeature inp, boolean isMember)
    throws Throwable {
      int dimX = getIntAttribute("dimX", 0);
      // Read with no default, and the array goes to construct as returned, so the XML alone
      // decides how many percentiles are requested.
      float[] pctls = getFloatArrayAttribute("percentiles");
      String name = getAttribute("name", false);
      ProsodicFeature pftr = construct(inp, dimX, pctls);
      // The rename is skipped when no name attribute is given; member registration and buildNodes
      // follow as in the other descriptors.
      if (name != null) pftr.setName(name);
      if (isMember) setObject(pftr);
      buildNodes(pftr, isMember);
      return pftr;
    }

    @Override
    public final Class getType() {
      return ProsodicFeaturePercentiles.class;
    }
  }
}
