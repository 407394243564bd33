/*
 * Base for natively held instances that report their attributes and values through an InstMap. Its
 * Descriptor builds the InstMap found in the XML once and passes it to buildObject(instmap,
 * newObject). Array stores instances as their instmap indexes. Its Descriptor collects Inst
 * children, and also Inst arrays made by buildText from whitespace-separated names. Item holds one
 * index found by name.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.jalmevan.xcalibur.xml.Text;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class Inst extends RefObject {

  protected Inst(long ptr) {
    super(ptr);
  }

  public static 
  native int getNull();

  public static 
  native boolean isNull(int value);

  public abstract int[] getAttribs(InstMap instmap);

  public abstract int[] getInstAttribs(InstMap instmap);

  public abstract int getValue(int attrib, InstMap instmap);

  public static abstract class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

    // InstMap descriptor and map, looked up on first buildObject(boolean).
    protected InstMap.Descriptor mapDesc_ = null;
    protected InstMap map_ = null;

    public Descriptor(String name, Attributes attrs,
                      Node parent, Document doc) {
      super(name, attrs, parent, doc);
    } // Descriptor()

    public abstract Inst buildObject(InstMap instmap, boolean newObject)
    throws Throwable;

    public abstract Class getType();

    /**
     * The InstMap is found and built, always with getObject(true), only on the first call; later
     * calls reuse map_.
     */
    public Object buildObject(boolean newObject)
    throws Throwable {
      if (map_ == null) {
        mapDesc_ = (InstMap.Descriptor) getDescriptor(InstMap.class);
        map_ = (InstMap) mapDesc_.getObject(true);
      }
      return buildObject(map_, newObject);
    } // buildObject()
  } // Descriptor

  public static class Array {

    public int[] instA_;

    /**
     * Each element must be an Inst and is stored as instmap.getIndex(inst), keeping the vector's
     * order.
     */
    public Array(Vector instA, InstMap instmap) {
      instA_ = new int[instA.size()];
      int i = 0;
      while (i < instA.size()) {
        Inst inst = (Inst) instA.elementAt(i);
        instA_[i] = instmap.getIndex(inst);
        i++;
      }
    }

    public Array(int[] instA) {
      instA_ = instA;
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

      public Descriptor(String name, Attributes attrs, 
                         Node parent, Document doc) {
        super(name, attrs, parent, doc);
      } // Descriptor()

      public final Class getType() {
        return Array.class;
      }

      /**
       * obj must be the InstMap. Each whitespace-separated name is looked up with forName, and an
       * unknown name throws NoSuchElementException. The result is an Inst array rather than an
       * Array, and buildObject below flattens it.
       */
      public Object buildText(Text text, Object obj, boolean newObject)
      {
        Vector inst = new Vector();
        InstMap instmap = (com.jalmevan.xcalibur.inducer.InstMap) obj;
        StringTokenizer st = text.getTokenizer(" \n\t");
        while (st.hasMoreTokens()) {
          String name = st.nextToken(); 
          int attrChild = instmap.forName(name); 
          if (instmap.isNull(attrChild)) {
            throw new NoSuchElementException(Descriptor.class.getName() + 
              ":: \'" + name + "\' in InstMap."); 
          }
          inst.addElement(instmap.getAt(attrChild));
        }
        Inst[] instA = new Inst[inst.size()];
        inst.copyInto(instA);
        return instA;
      } // buildText

      // InstMap is required node.
      public Array buildObject(boolean newObject)
      throws Throwable {
        // The InstMap is always built with getObject(true), whatever newObject is.
        InstMap.Descriptor desc = (InstMap.Descriptor) getDescriptor(InstMap.class);
        InstMap instmap = (InstMap) desc.getObject(true);
        return buildObject(instmap, newObject);
      } // buildObject
   
      public Array buildObject(InstMap instmap, boolean newObject)
      throws Throwable {
        Vector inst = new Vector();
        NodeList nl = getChildNodes();
        int nItem = 0;
        int nItems = nl.getLength();
        // An Inst child is added, an Inst array is added element by element, and other results are
        // skipped. For example, an Inst a followed by the text "b c" gives indexes for a, b and c,
        // in that order.
        while (nItem < nItems) {
          Object obj = buildNode(nl.item(nItem), instmap, newObject);
          if (obj instanceof Inst) {
            inst.addElement(obj);
          }
          else if (obj.getClass().isArray() && 
                   Inst.class.isAssignableFrom(obj.getClass().getComponentType())) {
            int count = java.lang.reflect.Array.getLength(obj); 
            int i = 0;
            while (i < count) {
              inst.addElement(java.lang.reflect.Array.get(obj, i));
              i++;
            }
          }
          nItem++;
        }
        return new Array(inst, instmap);
      } // buildObject
    } // Descriptor
  } // Array

  public static class Item {
    public int inst_;

    public Item(int inst) {
      inst_ = inst;
    }
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
      public Descriptor(String name, Attributes attrs,
                        Node parent, Document doc) {
        super(name, attrs, parent, doc);
      } // Descriptor()
      public final Class getType() {
        return Item.class;
      }
      /**
       * The single instance index comes from instmap.forDesc on the required "name" attribute.
       */
      public Item buildObject(InstMap instmap, boolean newObject) {
        String name = getAttribute("name", true);
        int inst = instmap.forDesc(name);
        return new Item(inst);
      } // buildObject
    } // Descriptor
  }
}
