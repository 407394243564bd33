/*
 * Collects the Descriptor children of an args element into an ordered list and gives indexed
 * access to them and to the objects they build. Entries enter only through appendChild; the
 * getters and setArgObject address them by insertion index and pass object creation and caching on
 * to Descriptor.getObject and setObject.
 */
package com.jalmevan.xcalibur.xml;

import java.util.Vector;

public class Args
  extends Descriptor {

  protected Vector args_ = null;

  public Args(String elementName, Attributes atts, Node parentNode, Document ownerDocument) {
    super(elementName, atts, parentNode, ownerDocument);
    args_ = new Vector();
  }

  public Node appendChild(Node newChild) {
    if (newChild instanceof Descriptor) {
      Descriptor descriptor = (Descriptor) newChild;
      // A Descriptor whose getType() is null stops parsing with an Error, so every stored entry
      // has a type.
      if (descriptor.getType() == null) {
        throw new Error(
          "there is no class '" +
          descriptor.getName() +
          "' with a Descriptor");
      }

      args_.addElement(newChild);
      return newChild;
    }
    else {
      // Other nodes, such as text, are not stored, and the caller gets null instead of the node.
      return null; 
    }
  }

  public Descriptor getArg(int idx) {
    return (Descriptor) args_.elementAt(idx);  }

  public Object getArgObject(int idx, boolean init)
    throws Throwable {

    return getArg(idx).getObject(init);
  }

  public Descriptor[] getArgs() {
    if (args_ == null)
      return null;
    // Returns a fresh array, so changing it does not alter the stored list.
    Descriptor[] descriptors = new Descriptor[args_.size()];
    args_.copyInto(descriptors);
    return descriptors;
  }

  public int getSize() {
    return args_.size();
  }

  public void setArgObject(int idx, Object obj) {
    Descriptor dsc = (Descriptor) args_.elementAt(idx);
    dsc.setObject(obj);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("  <args>\n");
    if (args_ != null)
      for (int i = 0; i < args_.size(); i++) {
        sb.append("    " + ( (Node) args_.elementAt(i)).toString());
        sb.append("\n");
      }
    sb.append("  </args>");
    return sb.toString();
  }
}
