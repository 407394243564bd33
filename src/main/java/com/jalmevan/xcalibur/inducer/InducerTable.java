/*
 * Wraps a native inducer table, held through the pointer passed to Inducer, and builds it from a
 * serialized stream or from XML descriptors. The outer Descriptor either loads the table from the
 * file named by "href" or creates an empty one bounded by maxLeft and maxRight. It then builds its
 * children, and buildDescriptor turns each Item child into an entry added with put.
 * Item.Descriptor resolves the entry's model index and takes its ContextArray from its own
 * children. The stream helpers open a file stream, call the native load or save, and close the
 * stream in finally.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.modeler.Modeler;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

import java.util.NoSuchElementException;

public class InducerTable extends Inducer {

  protected InducerTable(long ptr) {
    super(ptr);
  }

  /**
   * loadObject passes one stream first to this constructor and then to load, so both read it in
   * that order.
   */
  public InducerTable(ObjectInputStream in, AbstractInstMap instmap, Modeler modeler) {
    super(InducerTable_(in, instmap, modeler));
  }
  
  private static native
  long InducerTable_(ObjectInputStream in, AbstractInstMap instmap, Modeler modler);

  /**
   * One pending table entry: the context array, model index and count that appendTo passes to put.
   */
  public static class Item {
    private ContextArray array_;
    private int model_;
    private float count_;
    
    Item(ContextArray array, int model, float count) {
      array_ = array;
      model_ = model;
      count_ = count;
    }
    /**
     * Returns the int from put; InducerTreeTable.Descriptor keeps that value through its own
     * put(int).
     */
    int appendTo(InducerTable tblInducer) {
      return tblInducer.put(array_, model_, count_);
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
       * Uses the "index" attribute as the model, or the null model if it is absent; count defaults
       * to 0. A "model" attribute overrides the index with a name lookup. If the modeler has no
       * names this throws IllegalArgumentException, and an unknown name throws
       * NoSuchElementException.
       */
      public Item buildObject(InducerTable tblInducer, boolean newObject)
        throws Throwable {
        String modelName = getAttribute("model");
        int index = getIntAttribute("index", Modeler.getNullModel());
        float count = getFloatAttribute("count", 0f); 
        // Index also could be specified as a name of a model.
        if (modelName != null) {
          // The modeler from getModeler is disposed in finally, both after a lookup and after
          // either exception.
          Modeler modeler = tblInducer.getModeler(); 
          try {
          if (!modeler.hasNames()) {
            throw new IllegalArgumentException("Modeler has no names.");
          }
          index = modeler.indexOf(modelName);
          if (Modeler.isNullModel(index)) {
            throw new NoSuchElementException("Model '" + modelName + "' is not defined."); 
          }
          } finally {
            modeler.dispose();
          }
        }
        NodeList nl = getChildNodes();
        int nItem = 0;
        int nItems = nl.getLength();
        ContextArray array = null;
        // If several children build a ContextArray the last one is kept; if none does, the entry
        // is put with a null array.
        while (nItem < nItems) {
          Object obj = buildNode(nl.item(nItem), tblInducer, newObject);
          if (obj instanceof ContextArray) {
            array = (ContextArray) obj;
          }
          nItem++;
        }
        return new Item(array, index, count);
      } // buildObject
    } // Descriptor
  } // Item

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
    public Descriptor(String name, Attributes attrs,
                      Node parent, Document doc) {
      super(name, attrs, parent, doc);
    } // Descriptor()
    public final Class getType() {
      return InducerTable.class;
    }
    /**
     * Same as the three-argument form with a null modeler.
     */
    public Object buildObject(AbstractInstMap instmap, boolean newObject) throws Throwable {
      return buildObject(instmap, null, newObject);
    } // buildObject
    public Object buildObject(AbstractInstMap instmap, Modeler modeler, boolean newObject) 
    throws Throwable {
      InducerTable tblInducer;
      String href = getAttribute("href");
      // With href the table comes from that file, and maxLeft and maxRight are ignored; otherwise
      // both bounds default to 0.
      if (href != null) {
        Log.getInfo().writeln("<InducerTable href=\"" + href + "\"/>");
        tblInducer = InducerTable.loadObject(href2fileName(href), instmap, modeler);
      }
      else {
        short maxLeft = (short) getIntAttribute("maxLeft", 0);
        short maxRight = (short) getIntAttribute("maxRight", 0);
  
        tblInducer = new InducerTable(instmap, modeler, maxLeft, maxRight);
      }
      if (newObject) {
        setObject(tblInducer);
      }
      // Children are built with newObject false, and each one is passed through buildDescriptor
      // below.
      buildNodes(tblInducer, false);
      return tblInducer;
    } // buildObject
    /**
     * Called for each child descriptor. An Item is built against this table and appended to it,
     * and null is returned. Any other child returns its own object. With newObject the child is
     * then removed from this descriptor.
     */
    public Object buildDescriptor(com.jalmevan.xcalibur.xml.Descriptor desc, Object obj, boolean newObject)
    throws Throwable {
      InducerTable tbl = (InducerTable) obj;
      Object dirtyValue = null;
      // Item descriptors are appended to the table directly.
      if (desc instanceof InducerTable.Item.Descriptor) {
        InducerTable.Item.Descriptor item = (InducerTable.Item.Descriptor) desc;
        item.buildObject(tbl, false).appendTo(tbl);
      }
      else {
        dirtyValue = desc.getObject(newObject);
      }
      if (newObject) {
        removeChild(desc);
      }
      return dirtyValue;
    } // buildDescriptor(obj)
  } // Descriptor

  public InducerTable(AbstractInstMap instmap, Modeler modeler) {
    // Both context bounds are 0 here.
    this(instmap, modeler, (short) 0, (short) 0);
  }

  public InducerTable(AbstractInstMap instmap, Modeler modeler, 
                      short maxLeft, short maxRight) {
    super(InducerTable_(instmap, modeler, maxLeft, maxRight));
  }

  private static native
  long InducerTable_(AbstractInstMap instmap, Modeler modeler, short maxLeft, short maxRight);

  /**
   * The stream is closed in finally, so a failing constructor or load still releases the file.
   */
  public static InducerTable loadObject(String fileName, 
      AbstractInstMap instmap, Modeler modeler) { 
    ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
    try {
      InducerTable tbl = new InducerTable(in, instmap, modeler);
      tbl.load(in);
      return tbl;
    } finally {
      in.close();
      in.close();
    }
  }

  public native void load(ObjectInputStream in);

  public void load(String fileName) {
    ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
    try {
      load(in);
    } finally {
      in.close();
      in.close();
    }
  }

  public native int getModelAt(int context);

  public native float counts(float countMark);

  public native int getSize();

  public native int getSize(float gamma);

  public native int getMaxSize();

  public native int getIndex(Context context);

  public native int put(Context context, int model, float count);

  public native int put(Context context, String model, float count);
 
  //
  // Get inducer commands iterator to first command correpsonding
  // particular context.  
  //
  public native InducerTableIterator find(Context context);

  public native InducerTableIterator begin();

  public native void save(ObjectOutputStream out);

  public native void save(ObjectOutputStream out, float gamma);

  /**
   * Package-private and saves with gamma 0.
   */
  void save(String fileName) {
    save(fileName, 0);
  }

  public void save(String fileName, float gamma) {
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
    try {
      save(out, gamma);
    } finally {
      out.close();
      out.close();
    }
  }

  public native void saveObject(ObjectOutputStream out);

  /**
   * Writes the object part and then the table data to one file, the same order in which loadObject
   * reads them: constructor first, then load.
   */
  public void saveObject(String fileName) {
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
    try {
      saveObject(out);
      save(out);
    } finally {
      out.close();
      out.close();
    }
  }
}
