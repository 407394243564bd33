package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Base of a named attribute whose values convert between strings and int codes. getNull and
 * getNullValue give the sentinels that isNull and isNullValue test for.
 */
public abstract class Attrib extends RefObject{
 
   protected Attrib(long obj){
      super(obj);
   }   

   /**
    *  Gets the null attribute of the Attrib class
    *
    * @return   The null value
    */
   public static native int getNull();

   /**
    *  Gets the nullValue attribute of the Attrib class
    *
    * @return   The nullValue value
    */
   public static native int getNullValue();


   public static native boolean isNull(int value);


   public static native boolean isNullValue(int value);


   /**
    *  Gets the default attribute of the Attrib object
    *
    * @return   The default value
    */
   public native int getDefault();


   /**
    *  Gets the name attribute of the Attrib object
    *
    * @return   The name value
    */
   public native String getName();


   abstract int getValue(String value);


   abstract String getValue(int value);


   public native boolean hasDefault();


   public native boolean isOrdered();

   public static abstract class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor{
      protected AttribMap.Descriptor mapDesc_;
      protected AttribMap map_;

      /**
       * Both fields are cleared before the lookup. The map descriptor is found here, but the map
       * itself is built only on the first buildObject call.
       */
      public Descriptor(String tag, Attributes attr, Node parent, Document doc) throws InstantiationException {
          super(tag, attr, parent, doc);
         mapDesc_ = null;
         map_ = null;
         mapDesc_ = (AttribMap.Descriptor)getDescriptor(AttribMap.class);
      }

      public abstract Class getType();

      public abstract Attrib buildObject(AttribMap map, boolean tmp) throws java.lang.Throwable;

      /**
       * The map is fetched once per descriptor and then reused, so later builds through this
       * descriptor add to the same map.
       */
      public Object buildObject(boolean tmp) throws java.lang.Throwable{
         if(map_ == null) map_ = (AttribMap)mapDesc_.getObject(true);
         return buildObject(map_, tmp);
      }
   }

};
