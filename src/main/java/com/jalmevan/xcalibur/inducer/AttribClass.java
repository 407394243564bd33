/*
 * Wraps a native attribute whose values are named strings, each added with put. Its descriptor
 * creates the attribute, registers it in the map, applies an optional default, and then fills the
 * value list from the whitespace-separated words in the element's text.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.Text;

import java.util.StringTokenizer;

public class AttribClass extends Attrib{
   protected AttribClass(long obj){
      super(obj);
   }
   
   public AttribClass(String name){
      super(AttribClass_(name));
   }   

   private static native long AttribClass_(String name);
   public native int getDefault();
   public native int getSize();
   public native int getValue(String name);
   public native String getValue(int value);
   public native int put(String name);
   public native void setDefault(int i);
   public native void setDefault(String name);
   
   public static class Descriptor extends Attrib.Descriptor{
      public Descriptor(String s, Attributes attr, Node parent, Document doc) throws InstantiationException { super(s, attr, parent, doc); }

      public final Class getType(){ return AttribClass.class; }

	public Attrib buildObject(AttribMap map, boolean tmp) throws Throwable {
		String name = getAttribute("name",true);
		AttribClass attr = new AttribClass(name);
		
		map.put(attr);
		
		String d = getAttribute("default");
		// The default is set by name right after creation, before any text child has added values.
		if(d!=null) attr.setDefault(d);
		
		if(tmp)setObject(attr);
	    buildNodes(attr, tmp);
	    
		return attr;
	}

	/**
	 * Each token of the text, split on spaces, newlines and tabs, becomes one value through put,
	 * so the text "a b" makes two put calls. When tmp is set, the text node is removed after use,
	 * and null is returned because no object is built for it.
	 */
	public Object buildText(Text t, Object parent, boolean tmp) {
		AttribClass attr = (AttribClass)parent;
		
		StringTokenizer tk = t.getTokenizer(" \n\t");

		while(tk.hasMoreTokens()){
			attr.put(tk.nextToken());
		}
		if(tmp) removeChild(t);
		return null;
	}
      
      
   }

}
