/*
 * Describes a one-dimensional Java array whose element type comes from the "class" attribute,
 * defaulting to java.lang.Object. buildObject evaluates each Descriptor child in document order,
 * copies the results into a new array of that element type, and caches it through setObject when
 * store is true.
 */
package com.jalmevan.xcalibur.xml;

import java.util.Vector;

public class Array
	extends Descriptor {
	protected Class componentClazz_ = null;

	public Array(String elementName, Attributes atts, Node parentNode, Document ownerDocument)
	throws ClassNotFoundException {

		super(elementName, atts, parentNode, ownerDocument);
		String componentClazz = atts.get("class");
		if (componentClazz == null)
			componentClazz = "java.lang.Object";
		componentClazz_ = Class.forName(componentClazz);
		// "[L" plus the name plus ";" is the JVM name of the array class, e.g.
		// "[Ljava.lang.String;" for String[]; a primitive name like "int" has already failed
		// Class.forName above.
		clazz_ = Class.forName("[L" + componentClazz + ";");
	}

	public Object buildObject(boolean store)
		throws java.lang.Throwable {

		NodeList nodes = getChildNodes();
		int N = nodes.getLength();
		Vector content = new Vector();
		// Children are gathered first because only Descriptor nodes count toward the length: three
		// children with one text node give an array of two.
		for(int i = 0; i < N; i++) {
			Node node = nodes.item(i);
			if (node instanceof Descriptor) {
				content.addElement(((Descriptor) node).getObject(store));
			}
		}

		N = content.size();
		Object componentObjects = java.lang.reflect.Array.newInstance(componentClazz_, N);
		for(int i = 0; i < N; i++)
			java.lang.reflect.Array.set(componentObjects, i, content.elementAt(i));
		if (store)
			setObject(componentObjects);
		
		return componentObjects;
	}

	public String toString() {
        StringBuffer sb = new StringBuffer();
        NodeList childs = getChildNodes();
        sb.append( "<" + name_);
        sb.append( attribs_);

        // An element with no children is written self-closing.
        if (childs.getLength() == 0) {
            sb.append("/>\n");
        } else {
            sb.append(">\n");
            if (childs.getLength() > 0) {
                for (int j = 0; j < childs.getLength(); j++) {
                    sb.append(childs.item(j).toString());
                    sb.append('\n');
                }
                sb.append("</" + name_ + ">\n");
            }
        }

        return sb.toString();
	}
}
