package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Java handle to a native map of instance attributes, by name.
 */
public class AttribMap extends RefObject {

    protected AttribMap(long proxy) {
        super(proxy);
    }

    public AttribMap() {
        super(AttribMap_());
    }

    private static native long AttribMap_();

    /**
     * Adds the attribute; returns its index.
     */
    public native int put(Attrib attrib);

    public native Attrib get(String name);

    /**
     * Builder of an empty attribute map; its Attrib children put themselves into it.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String name, Attributes attrs, Node parent, Document doc) {
            super(name, attrs, parent, doc);
        }

        public Class getType() {
            return AttribMap.class;
        }

        public Object buildObject(boolean newObject) throws Throwable {
            AttribMap map = new AttribMap();
            if (newObject) {
                setObject(map);
            }
            buildNodes(map, newObject);
            return map;
        }
    }
}
