/*
 * Extends an existing instance map, driven by an XML descriptor, with one symbol for each name in
 * the newInstances attribute. Each symbol stands for a set that pairs that name as a phone with
 * silence under the other attribute. The descriptor changes and returns the map it is given rather
 * than building a new one.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class AddedNoiseInstMap extends InstMap{
   protected AddedNoiseInstMap(long obj){
      super(obj);
   }
   
   public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor{
      public Descriptor(String tag, Attributes attr, Node parent, Document doc){
         super(tag, attr, parent, doc);
      }
      
      public final Class getType(){ return InstMap.class; }
      
      public Object buildObject(InstMap im, boolean tmp){
         int i;
         String [] newInstances = getStringArrayAttribute("newInstances");
         
         // The casts require the attribute map to hold class attributes named phone and other.
         AttribMap am =im.getAttribMap();
         
         for(i=0;i<newInstances.length; i++){
            String name = newInstances[i];
            
            ((AttribClass)(am.get("phone"))).put(name); //add the phone to the list
            ((AttribClass)(am.get("other"))).put("silence"); //add the silence to the list
            
            int [] sinst = new int[2];
            sinst[0]=im.put(InstClass.newInstance("phone", name, im));
            sinst[1]=im.put(InstClass.newInstance("other", "silence", im));
            // The set holds the two indices returned by im.put, phone first and then other, and is
            // itself stored so its index can back the symbol.
            InstSet iset = InstSet.newInstance(sinst,im);
            InstSymbol.newInstance(name,im.put(iset),im);
         }   
         
         return im;
         
      }
   }
}
