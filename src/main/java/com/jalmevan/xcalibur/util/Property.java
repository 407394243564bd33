/*
 * Immutable name and value pair; its Descriptor reads both from the element's name and value
 * attributes, registers the pair when global and returns it to a parent Properties descriptor.
 */
package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * One named entry of a Properties bag, e.g. written in XML as
 * &lt;com.jalmevan.xcalibur.util.Property name="n" value="v"/&gt;.
 */
public class Property {
    /**
     * Set once in the constructor and kept as passed, null included.
     */
    private final String name_;
    private final String value_;

    public Property(String name, String value) {
        name_ = name;
        value_ = value;
    }

    public String getName() {
        return name_;
    }

    public String getValue() {
        return value_;
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String qName, Attributes attrs, Node pnode, Document doc) {
            super(qName, attrs, pnode, doc);
        }

        public Object buildObject(boolean global) {
            Property ret = new Property(getAttribute("name", true), getAttribute("value", true));
            if (global) {
                setObject(ret);
            }
            return ret;
        }

        @Override
        public final Class getType() {
            return Property.class;
        }
    }
}
