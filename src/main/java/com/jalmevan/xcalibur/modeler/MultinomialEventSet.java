package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * MULTINOMIALEVENTSET
 *
 * Base class for sets of multinomial events
 *
 */

public class MultinomialEventSet extends RefObject
{
  /**
   * Constructor
   *
   * @param ptr pointer to java object
   */
  protected MultinomialEventSet(long ptr)
  {
    // Wraps a native object that already exists, given its pointer.
    super(ptr);
  }

  /**
   * Creates class by deserializing from stream
   *
   * @param stream - input stream with serialized object
   */
  public MultinomialEventSet(ObjectInputStream stream)
  {
    // Deserializes natively before the superclass constructor runs, since the super() argument is
    // evaluated first.
    super(MultinomialEventSet_(stream));
  }

  /**
   * Creates class by deserializing from stream
   *
   * @param stream - input stream with serialized object
   */
  public static native long MultinomialEventSet_(ObjectInputStream stream);

  /**
   * The stream is closed only after the object has been fully built from it.
   */
  public static MultinomialEventSet loadObject(String filename)
  {
    ObjectInputStream stream = new ObjectInputStream(new FileInputStream(filename));
    try
    {
      return new MultinomialEventSet(stream);
    }
    finally
    {
      stream.close();
    }
  }

  public native int getSize();

  public native boolean isEvent(String name);

  public native boolean isEvent(int index);

  public native String getName(int index);

  public native Multinomial giveNewMultinomial(String name);

  /**
   * serialize the instance to stream
   *
   * @param stream - output stream
   */
  public native void saveObject(ObjectOutputStream stream);

  /**
   * Opens the file, writes through the native stream overload, then closes the stream.
   */
  public void saveObject(String filename)
  {
    ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(filename));
    try
    {
      saveObject(stream);
    }
    finally
    {
      stream.close();
    }
  }

  /**
   * Descriptor for MultinomialEventSet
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
    public Object buildObject(boolean store)
    {
      // The location is logged before loading, so a failing load can be traced to the file it
      // names.
      String href = getAttribute("href", true);
      Log.getInfo().writeln("<MultinomialEventSet href=\"" + href + "\"/>");
      // The result is a MultinomialEventSet even when the descriptor is for a subclass.
      // SimpleEventSet supplies its own descriptor for that.
      MultinomialEventSet obj = MultinomialEventSet.loadObject(href2fileName(href));
      if (store) this.setObject(obj);
      return obj;
    }

    /**
     * Gives the type of objects
     *
     * @return the class of objects
     */
    public Class getType()
    {
      return MultinomialEventSet.class;
    }
  }
}
