/*
 * Wraps a native context made of an array of instance indices, a short offset and a state index.
 * The constructors resolve names through an instance map. The descriptor instead reads child
 * elements: an instance array supplies the array, while a single item or a plain instance supplies
 * the state.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

public class ContextArray extends Context{

   protected ContextArray(long obj){
      super(obj);
   }

   public ContextArray(String name, AbstractInstMap im){
      // Builds a context with an empty array and offset 0, using the named instance's index as the
      // state.
      this(new int[0], (short) 0, im.getIndex(name));
   }   

   public ContextArray(String name, short offset, AbstractInstMap im){
      // Here the name resolves to an index array, and the state is the map's null value.
      this(im.getIndices(name), offset, im.getNull());
   }

   public ContextArray(String name, short offset, String state, AbstractInstMap im){
      this(im.getIndices(name), offset, im.getIndex(state));
   }


   /**
    * All three name-based constructors delegate here.
    */
   public ContextArray(int [] inst, short offset, int state){
      super(ContextArray_(inst, offset, state));
     
   }

   private static native long ContextArray_(int [] inst, short offset, int state);


   public native short begin();


    public native short end();


   /**
    *  Gets the array attribute of the ContextArray object
    *
    * @return   The array value
    */
   public native int [] getArray();


   /**
    *  Gets the at attribute of the ContextArray object
    *
    * @return         The at value
    */
   public native int getAt(short offset);


   /**
    *  Gets the offset attribute of the ContextArray object
    *
    * @return   The offset value
    */
   public final native short getOffset();

   public native int getState();


   public native void setAt(short offset, int inst);


   public final native void setOffset(short offset);


   public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor{
      public Descriptor(String name, Attributes attr, Node parent, Document doc){
         super(name, attr, parent, doc);
      }

      public final Class getType(){ return ContextArray.class; }

      public ContextArray buildObject(InstMap im, boolean makeCurrent) throws java.lang.Throwable{

			int i;
            // The offset falls back to Context.getNull() when the attribute is absent, then is
            // narrowed to short.
            short offset = (short)getIntAttribute("offset", Context.getNull());
		    
            NodeList nodes=getChildNodes();
			int length = nodes.getLength();
            
			// The state stays Inst.getNull() and the array stays null if no matching child
			// appears. When several children of one kind occur, the last one processed sets the
			// value.
			int state = Inst.getNull();
			int [] instA=null;
			
			for(i=0; i < length; i++){
				Node theNode = nodes.item(i);
				if(theNode instanceof Inst.Array.Descriptor){
					Inst.Array instObj = ((Inst.Array.Descriptor)theNode).buildObject(im, makeCurrent);

					instA = instObj.instA_;    
				}else if(theNode instanceof Inst.Item.Descriptor){
					Inst.Item instObj = ((Inst.Item.Descriptor)theNode).buildObject(im, makeCurrent);

					state = instObj.inst_;
				}else if(theNode instanceof Inst.Descriptor){
					//INST was part of the state
					state = im.getIndex(((Inst.Descriptor)(theNode)).buildObject(im, makeCurrent));
				}
				removeChild(theNode);
			}
            

            return new ContextArray(instA, offset, state);
      }
  
   }

};
