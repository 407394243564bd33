package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.AbstractInstMap;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Java handle to a native map of HMM topologies by name, over an instance map.
 */
public class TopoMap extends RefObject {

    protected TopoMap(long proxy) {
        super(proxy);
    }

    public TopoMap(InstMap instMap) {
        super(TopoMap_(instMap));
    }

    private static native long TopoMap_(InstMap instMap);

    public native AbstractInstMap getInstMap();

    public native TopoIterator find(String name);

    public native Topo get(String name);

    /**
     * Adds the topology, replacing one of the same name; returns its index.
     */
    public native int put(Topo topo);

    /**
     * Builder of an empty topology map; its Topo children put themselves into it.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String tag, Attributes attrs, Node parent, Document doc) {
            super(tag, attrs, parent, doc);
        }

        public Class getType() {
            return TopoMap.class;
        }

        public Object buildObject(InstMap instMap, boolean store) throws Throwable {
            TopoMap map = new TopoMap(instMap);
            if (store) {
                setObject(map);
            }
            buildNodes(map, store);
            return map;
        }
    }
}
