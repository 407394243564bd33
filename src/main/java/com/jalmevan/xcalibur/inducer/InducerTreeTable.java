/*
 * Defines a tree node that selects a model from its own entries in the tree's shared InducerTable,
 * held natively with context bounds maxLeft and maxRight. Its Descriptor resolves the model by
 * name or by index and inherits the gamma of a same-named item. It registers the node in the tree
 * and builds its children. Item children are appended to the tree's table, and the int each append
 * returns is kept by this node through put(int).
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.modeler.Modeler;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class InducerTreeTable extends InducerTreeItem {
  protected InducerTreeTable(long ptr) {
    super(ptr);
  }

  public InducerTreeTable(String name, int model, 
                          short maxLeft, short maxRight, InducerTree tree) {
    super(InducerTreeTable_(name, model, maxLeft, maxRight));
  }
  
  public static native
  long InducerTreeTable_(String name, int model, short maxLeft, short maxRight);

  public InducerTreeTable(String name, String model, 
                          short maxLeft, short maxRight, InducerTree tree) {
    super(InducerTreeTable_(name, tree.getModeler().indexOf(model), maxLeft, maxRight));
  }

  public native void setModel(int model);

  public native int getModel();

  public native int getModel(Context context, InducerTable tblInducer);

  public native int put(int count); 

  public native int put(Context context, int model, float count, InducerTree tree);

  public native void reset();

  public native int prune(float thresholdGamma, InducerTree tree);

  public native int[] getItemArray();

  public static class Descriptor extends InducerTreeItem.Descriptor {

    public Descriptor(String name, Attributes attrs,
                          Node parent, Document doc) {
      super(name, attrs, parent, doc);
    } // Descriptor()

    public final Class getType() {
      return InducerTreeTable.class;
    }

    /**
     * An InducerTable.Item child is built against the table from tree_.getInducerTable(), not
     * against this node. It is appended there, and the int from that append goes to node.put.
     * Other children return their own object.
     */
    public Object buildDescriptor(com.jalmevan.xcalibur.xml.Descriptor desc, Object obj, boolean newObject)
    throws Throwable {
      InducerTreeTable node = (InducerTreeTable) obj;
      Object dirtyValue = null;
      // Items go into the tree's inducer table; the node keeps their indexes.
      if (desc instanceof InducerTable.Item.Descriptor) {
        InducerTable.Item.Descriptor item = (InducerTable.Item.Descriptor) desc;
        InducerTable tbl = tree_.getInducerTable();
        node.put(item.buildObject(tbl, newObject).appendTo(tbl));
      }
      else {
        dirtyValue = desc.getObject(newObject);
      }
      if (newObject) {
        removeChild(desc);
      }
      return dirtyValue;
    } // buildDescriptor(obj)

    /**
     * The bounds default to 0. The model comes from a name when the modeler has names, and
     * otherwise from "index", which defaults to the null model. Children are built with newObject
     * false, so each one goes through buildDescriptor.
     */
    public InducerTreeItem buildObject(InducerTree tree, boolean newObject) 
    throws Throwable {
      String name = getAttribute("name", true);
      short maxLeft = (short) getIntAttribute("maxLeft", 0);
      short maxRight = (short) getIntAttribute("maxRight", 0);
      InducerTreeTable node;
      if (tree.getModeler().hasNames()) {
        String model = getAttribute("model", true);
        node = new InducerTreeTable(name, model, maxLeft, maxRight, tree);
      }
      else {
        int model = getIntAttribute("index", Modeler.getNullModel());
        node = new InducerTreeTable(name, model, maxLeft, maxRight, tree);
      }
      if (!tree.find(name).isNull()) {
        node.setGamma(tree.get(name).getGamma());
      }
      tree.put(node);
      if (newObject) {
        setObject(node);
      }
      buildNodes(node, false);
      return node;
    } // buildObject
  } // Descriptor
}
