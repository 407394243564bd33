/*
 * Low-pass filters another feature's output in native code, and the Descriptor turns the dimX and
 * sizeN XML attributes into a construct call.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
   Low Pass filter selected features.
*/
public class ProsodicFeatureLpFilter extends ProsodicFeature {
  protected ProsodicFeatureLpFilter(long objPtr) {
    super(objPtr);
  }

  @Override
  public native double[] eval(int vid, int f1, int f2);

  public static native ProsodicFeatureLpFilter
  construct(ProsodicFeature inp, int dimX, int sizeN);

  public static class Descriptor
      extends ProsodicFeature.Descriptor {
    public Descriptor(String name, Attributes atts, Node parent, Document doc) {
      super(name, atts, parent, doc);
    }

    public Object buildObject(ProsodicFeature inp, boolean isMember)
    throws Throwable {
      int dimX = getIntAttribute("dimX", 0);
      // Both dimX and sizeN become 0 when their attribute is absent, and are passed to construct
      // as read.
      int sizeN = getIntAttribute("sizeN", 0);
      String name = getAttribute("name", false);
      ProsodicFeature pftr = construct(inp, dimX, sizeN);
      if (name != null) pftr.setName(name);
      // Registration as the descriptor's object happens only for members and only after the
      // optional rename.
      if (isMember) setObject(pftr);
      buildNodes(pftr, isMember);
      return pftr;
    }

    @Override
    public final Class getType() {
      return ProsodicFeatureLpFilter.class;
    }
  }
}
