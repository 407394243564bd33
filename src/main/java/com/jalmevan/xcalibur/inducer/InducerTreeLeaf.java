/*
 * Defines a tree leaf: a named item bound to one model index, held natively. Its Descriptor reads
 * the model either by name or by index, depending on whether the tree's modeler has names. It
 * carries over the gamma of any existing item with the same name, registers the leaf in the tree
 * and builds its children.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.modeler.Modeler;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class InducerTreeLeaf extends InducerTreeItem {

  protected InducerTreeLeaf(long ptr) {
    super(ptr);
  }

  public InducerTreeLeaf(String name, int model, InducerTree tree) {
    super(InducerTreeLeaf_(name, model));
  }

  /**
   * The model name is turned into an index through the tree's modeler.
   */
  public InducerTreeLeaf(String name, String model, InducerTree tree) {
    super(InducerTreeLeaf_(name, tree.getModeler().indexOf(model)));
  }

  public static 
  native long InducerTreeLeaf_(String name, int model);

  public native int getModel();

  public native void setModel(int model);

  public static class Descriptor extends InducerTreeItem.Descriptor {

    public Descriptor(String name, Attributes attrs, 
                          Node parent, Document doc) {
      super(name, attrs, parent, doc);
    } // Descriptor()

    public final Class getType() {
      return InducerTreeLeaf.class;
    }

    /**
     * "name" is required. The model comes from the "model" name when the modeler has names, and
     * otherwise from "index", which defaults to the null model. If the tree already holds an item
     * with this name, its gamma is copied to the new leaf before tree.put. That keeps a
     * redefinition from losing the gamma.
     */
    public InducerTreeItem buildObject(InducerTree tree, boolean newObject) 
    throws Throwable {
      String name = getAttribute("name", true);
      InducerTreeLeaf leaf;
      if (tree.getModeler().hasNames()) {
        String model = getAttribute("model", true);
        leaf = new InducerTreeLeaf(name, model, tree);
      }
      else {
        int model = getIntAttribute("index", Modeler.getNullModel());
        leaf = new InducerTreeLeaf(name, model, tree);
      }
      if (newObject) {
        setObject(leaf);
      }
      if (!tree.find(name).isNull()) {
        leaf.setGamma(tree.get(name).getGamma());
      }
      tree.put(leaf);
      buildNodes(leaf, newObject);
      return leaf;
    } // buildObject
  } // Descriptor
}
