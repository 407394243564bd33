/*
 * Native-backed topology object exposing a name and a state array, plus an abstract XML descriptor
 * that builds topologies. The descriptor's buildObject(boolean) looks up the TopoMap descriptor
 * once and caches the resulting map. It then delegates to the subclass's buildObject(TopoMap,
 * boolean), which does the actual construction and registration.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class Topo extends RefObject {
    //============================================================
    // Constructors
    //============================================================

    protected Topo(long proxy) {
        super(proxy);
    }

    //============================================================
    // Public Methods
    //============================================================

    public native String getName();

    public native int[] getStateArray();

    //============================================================
    // Inner Classes
    //============================================================

    public static abstract class Descriptor
    extends com.jalmevan.xcalibur.xml.Descriptor {
        protected TopoMap.Descriptor mapDesc_ = null;
        protected TopoMap map_ = null;

        public Descriptor(String tag, Attributes attrs, Node xml_node,
			  Document doc) {
            super(tag, attrs, xml_node, doc);
        }

        public abstract Topo buildObject(TopoMap map, boolean store) throws Throwable;

        public Object buildObject(boolean store) throws Throwable {
            // map_ caches the TopoMap after the first build, so later calls skip the descriptor
            // lookup; store reaches getObject only on that first call.
            if (map_ == null) {
                mapDesc_ = (TopoMap.Descriptor) getDescriptor(TopoMap.class);
                map_ = (TopoMap) mapDesc_.getObject(store);
            }
            return buildObject(map_, store);
        }

        public abstract Class getType();
    }
}
