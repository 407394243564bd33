/*
 * Computes moments of another feature's output natively, and the Descriptor maps the dimX
 * attribute (default 0) and an optional name onto construct.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
   Compute moments for selected input feature vector.
*/
public class ProsodicFeatureMoments extends ProsodicFeature {
  protected ProsodicFeatureMoments(long objPtr) {
    super(objPtr);
  }

  @Override
  public native double[] eval(int vid, int f1, int f2);

  /**
   * Native factory taking the input feature and dimX; the protected constructor only wraps an
   * existing handle.
   */
  public static native ProsodicFeatureMoments
  construct(ProsodicFeature inp, int dimX);

  public static class Descriptor
    extends ProsodicFeature.Descriptor {
    public Descriptor(String name, Attributes atts, Node parent, Document doc) {
      super(name, atts, parent, doc);
    }

    /**
     * Returns the new feature whether or not isMember is set, but only members are stored through
     * setObject before buildNodes runs.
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
      return ProsodicFeatureMoments.class;
    }
  }
}
