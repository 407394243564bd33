/*
 * Merges the outputs of several prosodic features into one native feature. Its Descriptor differs
 * from the others in taking an array of inputs.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/** Input can be multiple features. They get merged. */

public class ProsodicFeatureMerge extends ProsodicFeature {
  protected ProsodicFeatureMerge(long objPtr) {
    super(objPtr);
  }

  @Override
  public native double[] eval(int vid, int f1, int f2);

  public static native ProsodicFeatureMerge
  construct(ProsodicFeature[] ipfts, int dimX);

  public static class Descriptor
      extends ProsodicFeature.Descriptor {
    public Descriptor(String name, Attributes atts, Node parent, Document doc) {
      super(name, atts, parent, doc);
    }

    /**
     * The whole input array goes to the native factory as given, with dimX defaulting to 0.
     * Naming, member registration and buildNodes then follow the same order as in the sibling
     * descriptors.
     */
    public Object buildObject(ProsodicFeature[] inp, boolean isMember)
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
      return ProsodicFeatureMerge.class;
    }
  }
}
