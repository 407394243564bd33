/*
 * Defines a tree node that splits on one instance attribute at an offset. Each attribute value is
 * mapped to a child node, and unlisted values go to a default node. The Descriptor creates the
 * partition with gamma -1, or with the gamma of an existing item of the same name, and registers
 * it in the tree. It then builds its children. Each Item child lists value names that
 * buildDescriptor maps, one by one, to a named node of the same tree.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.util.StringTokenizer;

public class InducerTreePartition extends InducerTreeNode {

  protected InducerTreePartition(long ptr) {
    super(ptr);
  }

  /**
   * The default node is named here and resolved to its index with tree.find(defValue).getIndex();
   * the float gamma is widened to double.
   */
  public InducerTreePartition(String name, String attrib, short offset, 
    String defValue, float gamma, InducerTree tree) {

    this(name, attrib, offset, 
      tree.find(defValue).getIndex(), gamma, tree);
  }

  /**
   * The attribute name is turned into its index through the tree's instmap before the native
   * object is made.
   */
  public InducerTreePartition(String name, String attrib, short offset, 
    int defValue, double gamma, InducerTree tree) {

    super(InducerTreePartition_(name, 
      tree.getInstMap().getAttribIndex(attrib), offset, defValue, gamma));
  }

  private static native
  long InducerTreePartition_(String name, int attrib, short offset,
                             int defValue, double gamma);

  public native int getSetN();

  public native int getNode(int n);

  public native int getNodeIndex(int n);

  public native int[] getNodes();

  public native int[] getValues(int node);

  public native int advance(Context context, AbstractInstMap instmap);

  // Map value to the named node.
  // value can be null value too.
  public int map(String value, String node, InducerTree tree) {
    // An unknown node name throws before any value is looked up.
    int nodeIndex = tree.getIndex(node);
    if (nodeIndex == Inducer.getNull()) {
      throw new IllegalArgumentException("node \"" + node + "\" not found in tree");
    }
    return map(value, nodeIndex, tree);
  }

  // Map value to node index.
  // value can be null value too.
  public int map(String value, int nodeIndex, InducerTree tree) {
    AbstractInstMap instmap = tree.getInstMap();
    int valueIndex = instmap.getAttribValueIndex(getAttrib(), value);
    if (valueIndex == instmap.getNull() && !value.contains("null")) {
      throw new IllegalArgumentException("value \"" + value + "\" not found in instmap");
    }
    return map(valueIndex, nodeIndex);
  }

  public native int map(int valueIndex, int nodeIndex);

  // Map value to node.
  // value can be null value too.
  public int map(String value, InducerTree tree) {
    return map(tree.getInstMap().getAttribValueIndex(getAttrib(), value));
  } // map(value, tree)

  public native int map(int attrib);

  public static class Descriptor extends InducerTreeItem.Descriptor {
      
    public Descriptor(String name, Attributes attrs,
                          Node parent, Document doc) {
      super(name, attrs, parent, doc);
    } // Descriptor()

    public final Class getType() {
      return InducerTreePartition.class;
    }

    /**
     * For each child, an Item maps its values into this partition using tree_, which
     * buildObject(boolean) in InducerTreeItem.Descriptor must have set. Other children return
     * their object, and with newObject each child is then removed.
     */
    public Object buildDescriptor(com.jalmevan.xcalibur.xml.Descriptor desc, Object obj, boolean newObject)
    throws Throwable {
      InducerTreePartition part = (InducerTreePartition) obj;
      Object dirtyValue = null;
      // Item descriptors are mapped into the partition directly.
      if (desc instanceof InducerTreePartition.Item.Descriptor) {
        InducerTreePartition.Item.Descriptor item = (InducerTreePartition.Item.Descriptor) desc;
        item.buildObject(tree_, newObject).appendTo(part, tree_);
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
     * "name", "attrib" and "next" are required, and offset defaults to the Context null value. The
     * -1 gamma stays unless an item of the same name already exists. If building the children
     * fails with IllegalArgumentException, for example on an unknown value or node, a line is
     * logged and the same exception is rethrown.
     */
    public InducerTreeItem buildObject(InducerTree tree, boolean newObject) 
    throws Throwable {
      String name = getAttribute("name", true);
      String attrib = getAttribute("attrib", true);
      short offset = (short) getIntAttribute("offset", Context.getNull());
      String defValue = getAttribute("next", true);
      InducerTreePartition part = new InducerTreePartition(name, attrib, offset, 
        defValue, -1f, tree);
      if (!tree.find(name).isNull()) {
        part.setGamma(tree.get(name).getGamma());
      }
      tree.put(part);
      if (newObject) {
        setObject(part);
      }
      try {
        buildNodes(part, newObject);
      }
      catch(IllegalArgumentException e) {
        Log.getErr().write("Bad arguments in building partition nodes\n"); 
        throw e;
      }
      return part;
    } // buildObject
  } // Descriptor

  public static class Item {

    /**
     * Value names, each mapped to the one node named by node_.
     */
    private String[] array_;
    private String node_;

    public Item(String[] array, String node) {
      array_ = array;
      node_ = node;
    }

    // Returns description index.
    int appendTo(InducerTreePartition part, InducerTree tree) {
      int i = 0;
      while (i < array_.length) {
        part.map(array_[i], node_, tree);
        i++;
      }
      return tree.getIndex(node_);
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
    
      public Descriptor(String name, Attributes attrs, 
                        Node parent, Document doc) {
        super(name, attrs, parent, doc);
      } // Descriptor()
  
      public final Class getType() {
        return Item.class;
      }
  
      public Item buildObject(InducerTree tree, boolean newObject) 
      throws Throwable {
        String node = getAttribute("node", true);
        String values = getAttribute("values", true);
        // Values are split on spaces, newlines and tabs: "a b\tc" gives three values, a, b and c.
        StringTokenizer st = new StringTokenizer(values, " \n\t");
        String[] v = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
          v[i] = st.nextToken();
          i++;
        }
        Item item = new Item(v, node);
        if (newObject) {
          setObject(item); 
        }
        buildNodes(item, newObject);
        return item;
      } // buildObject
    } // Descriptor
  } // Item
}
