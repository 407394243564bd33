/*
 * Defines an instance whose one attribute takes a boolean value, held natively. Its Descriptor
 * reads the required "attrib" and "value" attributes and creates the instance against the given
 * InstMap. It registers the instance when newObject is set and builds its children on it.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class InstBinary extends InstAttrib {

  protected InstBinary(long ptr) {
    super(ptr);
  }

  public static native
  InstBinary newInstance(String attrib, boolean value, InstMap instmap);

  public native boolean getValue();

  public native int[] getAttribs(InstMap instmap);

  public native int[] getInstAttribs(InstMap instmap);

  public native int getValue(int attrib, InstMap instmap);

  public static class Descriptor extends Inst.Descriptor {
    
    public Descriptor(String name, Attributes attrs, 
                      Node parent, Document doc) {
      super(name, attrs, parent, doc);
    } // Descriptor()
    
    public final Class getType() {
      return InstBinary.class;
    }
    
    // InstMap is required node.
    public Inst buildObject(InstMap instmap, boolean newObject)
    throws Throwable {
      String attrib = getAttribute("attrib", true);
      boolean value = getBooleanAttribute("value", true);
      InstBinary instBinary = InstBinary.newInstance(attrib, value, instmap);
      if (newObject) {
        this.setObject(instBinary);
      }
      buildNodes(instBinary, newObject);
      return instBinary;
    } // buildObject
  } // Descriptor
}
