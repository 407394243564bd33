package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * SIMPLEEVENTSET
 *
 * A simple implementation of @ MULTINOMIALEVENTSET. The simple version of the
 * MultinomialEventSet hashes all kept strings and so handles events
 * by indices. Methods operating with strings go through the hashing,
 * so index based methods should be preferred to name based ones.
 *
 */

public class SimpleEventSet extends MultinomialEventSet
{
  /**
   * Constructor
   *
   * @param ptr pointer to java object
   */
  protected SimpleEventSet(long ptr)
  {
    // Wraps a native object that already exists, given its pointer.
    super(ptr);
  }

  /**
   * Creates class by deserializing from stream
   *
   * @param stream - input stream with serialized object
   */
  public SimpleEventSet(ObjectInputStream stream)
  {
    // Deserializes natively before the superclass constructor runs, since the super() argument is
    // evaluated first.
    super(SimpleEventSet_(stream));
  }

  /**
   * Creates class by deserializing from stream
   *
   * @param stream - input stream with serialized object
   */
  private static native long SimpleEventSet_(ObjectInputStream stream);

  /**
   * Creates class from given event names
   *
   * @param eventNames - names of the events
   */
  public SimpleEventSet(String[] eventNames)
  {
    // Builds the set from names. Each name becomes an event reachable by index.
    super(SimpleEventSet_(eventNames));
  }

  /**
   * Creates class from given event names
   *
   * @param eventNames - names of the events
   */
  private static native long SimpleEventSet_(String[] eventNames);

  /**
   * This static method hides, rather than overrides, MultinomialEventSet.loadObject. The one that
   * runs depends on the class named in the call. Its declared return type is the base class, so
   * callers cast.
   */
  public static MultinomialEventSet loadObject(String filename)
  {
    ObjectInputStream stream = new ObjectInputStream(new FileInputStream(filename));
    try
    {
      return new SimpleEventSet(stream);
    }
    finally
    {
      stream.close();
    }
  }

  public native boolean isEvent(String name);

  public native boolean isEvent(int index);

  /**
   * Name lookups go through hashing. When the index is already known, prefer isEvent(int) and
   * getName(int).
   */
  public native int getIndex(String name);

  public native int getNullEvent();

  public native String getName(int index);

  /**
   * serialize the instance to stream
   *
   * @param stream - output stream
   */
  public native void saveObject(ObjectOutputStream stream);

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
   * Descriptor for SimpleEventSet
   */
  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
  {
    public Descriptor(String name, Attributes attr, Node parent, Document document)
    {
      super(name, attr, parent, document);
    }

    /**
     * buildObject
     *
     * Build object
     *
     * @param store - flag whether object should be stored
     * @return the object
     */
    public Object buildObject(boolean store)
    {
      String href = getAttribute("href", true);
      Log.getInfo().writeln("<SimpleEventSet href=\"" + href + "\"/>");
      // The cast is needed because loadObject is declared to return MultinomialEventSet.
      SimpleEventSet obj = (SimpleEventSet) SimpleEventSet.loadObject(href2fileName(href));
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
      return SimpleEventSet.class;
    }
  }
}
