/*
 * Wraps a native binary attribute and lets an XML descriptor create one by name and register it in
 * an attribute map.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class AttribBinary extends Attrib{
   
   protected AttribBinary(long obj){
      super(obj);
   }

   public AttribBinary(String name){ super(AttribBinary_(name)); }

         
   private static native long AttribBinary_(String name);

   public native int getValue(String name);
   public native String getValue(int value);

   public static class Descriptor extends Attrib.Descriptor{
      public Descriptor(String tag, Attributes attr, Node parent, Document doc) throws InstantiationException {
         super(tag, attr, parent, doc);
      }
      
      public final Class getType(){ return AttribBinary.class; }

	public Attrib buildObject(AttribMap map, boolean tmp) throws Throwable {
		String name = getAttribute("name",true);
		
		AttribBinary attr = new AttribBinary(name);
		
		// The new attribute is added to the map before its child nodes are built. When tmp is set,
		// setObject also records it on the descriptor.
		map.put(attr);
		
		if(tmp)setObject(attr);
	    buildNodes(attr, tmp);
		
		return attr;
	}
      
   }

   
}
