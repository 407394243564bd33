/*
 * Adapts a general Feature extractor into a prosodic feature, and it is the only wrapper here
 * built from a Feature rather than from another ProsodicFeature. Its Descriptor wires the
 * extractor in from XML.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
   Interface to feature extractors.
*/
public class ProsodicFeatureSource extends ProsodicFeature {
  protected ProsodicFeatureSource(long objPtr) {
    super(objPtr);
  }

  @Override
  public native double[] eval(int vid, int f1, int f2);

  public static native ProsodicFeatureSource construct(Feature ipft);

  public static class Descriptor
      extends ProsodicFeature.Descriptor {
    public Descriptor(String name, Attributes atts, Node parent, Document doc) {
      super(name, atts, parent, doc);
    }

    public Object buildObject(Feature inp, boolean isMember)
    throws Throwable {
      // Unlike the other descriptors, it reads no numeric attributes and constructs before reading
      // the optional name; the rest of the sequence is the same.
      ProsodicFeature pftr = construct(inp);
      String name = getAttribute("name", false);
      if (name != null) pftr.setName(name);
      if (isMember) setObject(pftr);
      buildNodes(pftr, isMember);
      return pftr;
    }

    @Override
    public final Class getType() {
      return ProsodicFeatureSource.class;
    }
  }
}
