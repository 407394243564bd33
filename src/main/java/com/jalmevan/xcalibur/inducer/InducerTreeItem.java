/*
 * Base for native tree items that carry a name, model, gamma and gain. Its abstract Descriptor
 * finds the enclosing InducerTree descriptor and builds that tree once. It then hands the tree to
 * the subclass form buildObject(tree, newObject), so every item is built against the same tree.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class InducerTreeItem extends RefObject {

  protected InducerTreeItem(long ptr) {
    super(ptr);
  }

  public final native String getName();

  public native int getModel();

  public native double getGamma();

  public native double getGain();
  
  public native void setGamma(double gamma);

  public static abstract class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

    // Tree descriptor and tree, looked up on first buildObject(boolean).
    protected InducerTree.Descriptor treeDesc_ = null;
    protected InducerTree tree_ = null;

    public Descriptor(String name, Attributes attrs, 
                      Node parent, Document doc) {
      super(name, attrs, parent, doc);
    } // Descriptor()

    public abstract InducerTreeItem buildObject(InducerTree tree, boolean newObject) 
    throws Throwable;

    public abstract Class getType();

    /**
     * The tree is looked up and built only on the first call; later calls reuse tree_ even when
     * newObject differs. The Partition and Table descriptors rely on tree_ being set here before
     * their children are built.
     */
    public Object buildObject(boolean newObject) throws Throwable {
      if (tree_ == null) {
        treeDesc_ = (InducerTree.Descriptor) getDescriptor(InducerTree.class);
        tree_ = (InducerTree) treeDesc_.getObject(newObject);
      }
      return buildObject(tree_, newObject);
    } // buildObject
  } // Descriptor
}
