/*
 * Native property bag filled through string or integer setters, or from XML: the nested Descriptor
 * builds a fresh bag and copies in each child that builds to a Property.
 */
package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

/**
 * Native property bag handed to engine objects (features, voice activity detectors, object
 * descriptors).
 */
public class Properties extends RefObject {

    protected Properties(long ref) {
        super(ref);
    }

    /**
     * The static native call runs before the superclass constructor, so the new empty bag's handle
     * is what the superclass holds.
     */
    public Properties() {
        super(Properties_());
    }

    private static native long Properties_();

    public native void setProperty(String name, String value);

    public native void setProperty(String name, int value);

    /**
     * Property values are strings, so this always uses the string overload.
     */
    public void setProperty(Property property) {
        setProperty(property.getName(), property.getValue());
    }

    /**
     * Builds a bag from the Property children of the element.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String qName, Attributes attrs, Node pnode, Document doc) {
            super(qName, attrs, pnode, doc);
        }

        public Object buildObject(boolean global) throws Throwable {
            Properties ret = new Properties();
            if (global) {
                // The bag is registered before its children are built, so it is already set if a
                // child build throws.
                setObject(ret);
            }
            NodeList children = getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                // Children whose build result is not a Property, including null, are skipped.
                Object val = buildNode(children.item(i), ret, global);
                if (val instanceof Property) {
                    ret.setProperty((Property) val);
                }
            }
            return ret;
        }

        @Override
        public Class getType() {
            return Properties.class;
        }
    }
}
