/*
 * Defines an instance whose attribute holds a named class value, held natively. Its Descriptor
 * reads the required "attrib" and "value" names and creates the instance against the given
 * InstMap. It registers the instance when newObject is set and builds its children on it.
 */
package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class InstClass extends InstAttrib {

  protected InstClass(long ptr) {
    super(ptr);
  }

  public static native
  InstClass newInstance(String attrib, String clazz, InstMap instmap); 

  public native int getValue();

  public native int[] getAttribs(InstMap instmap);

  public native int[] getInstAttribs(InstMap instmap);

  public native int getValue(int attrib, InstMap instmap);

  public static class Descriptor extends Inst.Descriptor {
      
    public Descriptor(String name, Attributes attrs, 
                      Node parent, Document doc) {
      super(name, attrs, parent, doc);
    } // Descriptor()

    public final Class getType() {
      return InstClass.class;
    }

    // InstMap is required node.
    public Inst buildObject(InstMap instmap, boolean newObject)
    throws Throwable {
      String attrib = getAttribute("attrib", true);
      String value = getAttribute("value", true);
      InstClass instClass = InstClass.newInstance(attrib, value, instmap);
      if (newObject) {
        this.setObject(instClass);
      }
      buildNodes(instClass, newObject);
      return instClass;
    } // buildObject
  } // Descriptor
}
