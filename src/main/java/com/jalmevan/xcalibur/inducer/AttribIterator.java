package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.base.IndexIterator;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A native cursor over the attributes of an AttribMap. The name, value, default and ordering
 * accessors describe the attribute at the current position.
 */
public class AttribIterator extends RefObject implements IndexIterator{
   
   protected AttribIterator(long obj){
      super(obj);
   }

   /**
    *  Gets the attribMap attribute of the AttribIterator object
    *
    * @return   The attribMap value
    */
   public native AttribMap getAttribMap();


   public native boolean find(String name);

   /**
    *  Gets the attrib attribute of the AttribIterator object
    *
    * @return   The attrib value
    */
   public native Attrib getAttrib();

   /**
    *  Gets the default attribute of the AttribIterator object
    *
    * @return   The default value
    */
   public native int getDefault();


   /**
    *  Gets the index attribute of the AttribIterator object
    *
    * @return   The index value
    */
   public final native int getIndex();


   /**
    *  Gets the name attribute of the AttribIterator object
    *
    * @return   The name value
    */
   public native String getName();


   /**
    *  Gets the size of the iterator
    *
    * @return   The size value
    */
   public final native int getSize();


   /**
    *  Gets the value attribute of the AttribIterator object
    *
    * @return       The value value
    */
   public native int getValue(String name);


   /**
    *  Gets the value attribute of the AttribIterator object
    *
    * @return        The value value
    */
   public native String getValue(int value);


   public native boolean hasDefault();


   public final native boolean hasElements();


   public final native boolean isNull();


   public native boolean isOrdered();


   public native void load(ObjectInputStream stream);


   public final native boolean next();


   /**
    * This overload always passes false for defv. Call save(stream, true) for the other mode.
    */
   public void save(ObjectOutputStream stream){ save(stream, false); }


   public native void save(ObjectOutputStream stream, boolean defv);
};
