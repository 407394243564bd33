/*
 * Wraps a native prosodic feature object through a handle held by RefObject. Evaluation, naming,
 * reset and stream save and load are all native calls on that handle. The nested Descriptor
 * reports this type for objects built from XML, and each subclass overrides both eval and the
 * descriptor's type.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.audio.ISampleStream;

/**
 * Java side of prosodic feature.
 */
public class ProsodicFeature extends RefObject {
  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
    public Descriptor(String name,
                      Attributes atts,
                      Node parent,
                      Document doc) {
      super(name, atts, parent, doc);
    }

    @Override
    public Class getType() {
      return ProsodicFeature.class;
    }
  }

  /**
   * Adopts an already created native object by its handle.
   */
  protected ProsodicFeature(long objPtr) {
    super(objPtr);
  }

  public native double[] eval(int vid, int f1, int f2);

  public ProsodicFeature(ObjectInputStream ois) {
    // The native helper reads the stream and returns the handle of the rebuilt object, which is
    // handed to RefObject.
    super(ProsodicFeature_(ois));
  }
  private static native long ProsodicFeature_(ObjectInputStream ois);
  public native void saveObject(ObjectOutputStream oos);

  public native void reset(ISampleStream iwav);

  public native void setName(String name);
  public native String getName();

  /** Shows the evaluated values in a graph scaled to their minimum and maximum. */
  public void show(int vid, int f1, int f2) {
    double[] vals;
    vals = eval(vid, f1, f2);
    // Needs eval to return at least one value, since min and max both start at vals[0]. For {3,
    // -1, 5} the scan gives min -1 and max 5, which become the graph's scale.
    double min = vals[0];
    double max = vals[0];
    for (int ixx = 1; ixx < vals.length; ++ixx) {
      if (vals[ixx] > max) max = vals[ixx];
      if (vals[ixx] < min) min = vals[ixx];
    }
    DoubleGraph.showFrame(vals, min, max);
  }
}
