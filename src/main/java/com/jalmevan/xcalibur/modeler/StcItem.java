package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * STCITEM
 *
 * Structure item
 *
 */
public class StcItem extends RefObject
{
  /**
   * Constructor
   *
   * @param ptr pointer to java object
   */
  protected StcItem(long ptr)
  {
    // Wraps a native object that already exists, given its pointer.
    super(ptr);
  }

  /**
   * Constructs the StcItem
   *
   * @param stream - the object stream
   */
  public StcItem(ObjectInputStream stream)
  {
    // Deserializes natively before the superclass constructor runs, since the super() argument is
    // evaluated first.
    super(StcItem_(stream));
  }

  /**
   * Constructs the StcItem
   *
   * @param stream - the object stream
   */
  private static native long StcItem_(ObjectInputStream stream);

  /**
   * Constructs the StcItem
   *
   * @param stc - structure to iterate
   * @param stcLabel - label of data array
   */
  public StcItem(String stcLabel, StcMatrix stc)
  {
    // Takes its structure from an existing StcMatrix instead of explicit dimensions.
    super(StcItem_(stcLabel, stc));
  }

  /**
   * Constructs the StcItem
   *
   * @param stc - structure to iterate
   * @param stcLabel - label of data array
   */
  private static native long StcItem_(String stcLabel, StcMatrix stc);

  /**
   * Constructs the StcItem
   *
   * @param stcLabel - label of data array
   * @param eArr - array of dens matrix dimensions
   */
  public StcItem(String stcLabel, int[] eArr)
  {
    // Takes any number of dimensions in one array. Descriptor uses this form.
    super(StcItem_(stcLabel, eArr));
  }

  /**
   * Constructs the StcItem
   *
   * @param stcLabel - label of data array
   * @param eArr - array of dens matrix dimensions
   */
  private static native long StcItem_(String stcLabel, int[] eArr);

  /**
   * Constructs the StcItem
   *
   * @param stcLabel - label of data array
   * @param dim   - vector dimensionality
   */
  public StcItem(String stcLabel, int dim)
  {
    // One-dimensional form. The next two constructors add a second and a third dimension.
    super(StcItem_(stcLabel, dim));
  }

  /**
   * Constructs the StcItem
   *
   * @param stcLabel - label of data array
   * @param row - the number of rows in matrix
   * @param col - the number of columns in matrix
   */
  public StcItem(String stcLabel, int row, int col)
  {
    super(StcItem_(stcLabel, row, col));
  }

  /**
   * Constructs the StcItem
   *
   * @param stcLabel - label of data array
   * @param row - the number of rows in matrix
   * @param col - the number of columns in matrix
   * @param third - the third dimension
   */
  public StcItem(String stcLabel, int row, int col, int third)
  {
    super(StcItem_(stcLabel, row, col, third));
  }

  /**
   * Constructs the StcItem
   *
   * @param stcLabel - label of data array
   * @param dim   - vector dimensionality
   */
  private static native long StcItem_(String stcLabel, int dim);

  /**
   * Constructs the StcItem
   *
   * @param stcLabel - label of data array
   * @param row - the number of rows in matrix
   * @param col - the number of columns in matrix
   */
  private static native long StcItem_(String stcLabel, int row, int col);

  /**
   * Constructs the StcItem
   *
   * @param stcLabel - label of data array
   * @param row - the number of rows in matrix
   * @param col - the number of columns in matrix
   * @param third - the third dimension
   */
  private static native long StcItem_(String stcLabel, int row, int col, int third);

  /**
   * Loads structure item from serialized object
   *
   * @param filename - the file name where it is stored
   */
  public static StcItem loadObject(String filename)
  {
    // The stream is closed once the item has been built from it, or if building fails.
    ObjectInputStream stream = new ObjectInputStream(new FileInputStream(filename));
    try {
      return new StcItem(stream);
    } finally {
      stream.close();
    }
  }

  /**
   * Gives the associated stc item
   */
  public native StcMatrix getStcMatrix();

  /**
   * Gets the current name.
   */
  public native String getName();

  /**
   * Resets the item.
   */
  public native void reset();

  /**
   * Gets the value.
   */
  public native float getValue(int ix, int ox, int iv);

  /**
   * Sets the value.
   */
  public native void setValue(int ix, int ox, int iv, float val);

  /**
   * Transform given pattern given phonetic context.
   */

  public native VectorFloat transform(VectorFloat pattern, int outContext);

  /**
   * Gives the string representation of this item
   */
  public native String toString();

  /**
   * serialize the instance to stream
   *
   * @param stream - output stream
   */
  public native void saveObject(ObjectOutputStream stream);

  /**
   * Saves the structure item to serialized object
   *
   * @param filename - the file name where it is stored
   */
  public void saveObject(String filename)
  {
    // Opens the file, writes through the native stream overload, then closes the stream.
    ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(filename));
    try {
      saveObject(stream);
    } finally {
      stream.close();
    }
  }


  /**
   * Descriptor for StcItem
   */
  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
  {
    public Descriptor(String name, Attributes attr, Node parent, Document document)
    {
      super(name, attr, parent, document);
    }

    /**
     * Build object
     *
     * @param store - flag whether object should be stored
     * @return the object
     */
    public StcItem buildObject(boolean store) throws Throwable
    {
      String stcLabel = getAttribute("name");
      // All dimensions come from the single dimA attribute. They go to the int[] constructor, so
      // the tag does not choose among the fixed-arity constructors.
      int[] eArr = getIntArrayAttribute("dimA");

      StcItem object = new StcItem(stcLabel, eArr);
      // The item is stored before its child nodes are built.
      if (store) this.setObject(object);
      buildNodes(object, store);

      return object;
    }

    /**
     * Gives the type of objects
     *
     * @return the class of objects
     */
    public final Class getType()
    {
      return StcItem.class;
    }
  }
}
