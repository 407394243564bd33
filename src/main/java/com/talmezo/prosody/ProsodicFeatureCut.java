/*
 * Builds a native feature that keeps a run of consecutive dimensions from another feature,
 * configured from XML attributes by its Descriptor.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/** Only keep a subset of consecutive dimensions of input vector. */

public class ProsodicFeatureCut extends ProsodicFeature {
  protected ProsodicFeatureCut(long objPtr) {
    super(objPtr);
  }

  @Override
  public native double[] eval(int vid, int f1, int f2);

  /**
   * Native factory: the class has only a protected constructor, so new instances come from here.
   */
  public static native ProsodicFeatureCut
  construct(ProsodicFeature ipft, int dimX, int strtX, int stopX);

  public static class Descriptor
      extends ProsodicFeature.Descriptor {
    public Descriptor(String name, Attributes atts, Node parent, Document doc) {
      super(name, atts, parent, doc);
    }

    public Object buildObject(ProsodicFeature inp, boolean isMember)
    throws Throwable {
      // Unlike the sibling descriptors, these reads pass no default, and the XML names fromX and
      // toX feed strtX and stopX.
      int dimX = getIntAttribute("dimX");
      int strtX = getIntAttribute("fromX");
      int stopX = getIntAttribute("toX");
      String name = getAttribute("name", false);
      ProsodicFeature pftr = construct(inp, dimX, strtX, stopX);
      // A name is applied only when the attribute yields a value, before the object is registered
      // as a member and its child nodes are built.
      if (name != null) pftr.setName(name);
      if (isMember) setObject(pftr);
      buildNodes(pftr, isMember);
      return pftr;
    }

    @Override
    public final Class getType() {
      return ProsodicFeatureCut.class;
    }
  }
}
