/*
 * Extends Topo with native getters and setters for duration-model penalties: an exit and an
 * increment penalty per state index, plus a single base penalty with no state argument. Its
 * abstract descriptor repeats Topo.Descriptor's lazy TopoMap lookup and delegation to
 * buildObject(TopoMap, boolean), using its own mapDesc_ and map_ fields.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class TopoDur
extends Topo {
    //============================================================
    // Constructors
    //============================================================

    protected TopoDur(long proxy) {
        super(proxy);
    }

    //============================================================
    // Public Methods
    //============================================================

    public native void setDurModelExitPenalty(int state, float penalty);

    public native float durModelExitPenalty(int state);

    public native void setDurModelIncrPenalty(int state, float penalty);

    public native float durModelIncrPenalty(int state);

    public native void setDurModelBasePenalty(float penalty);

    public native float durModelBasePenalty();

    //============================================================
    // Inner Classes
    //============================================================

    public static abstract class Descriptor
    extends Topo.Descriptor {
        /**
         * These fields hide the same-named ones in Topo.Descriptor; the buildObject below reads
         * and sets only these, so the pair declared in Topo.Descriptor is not touched by it.
         */
        protected TopoMap.Descriptor mapDesc_ = null;
        protected TopoMap map_ = null;

        public Descriptor(String tag, Attributes attrs, Node xml_node,
			  Document doc) {
            super(tag, attrs, xml_node, doc);
        }

        public abstract Topo buildObject(TopoMap map, boolean store) throws Throwable;

        /**
         * Overrides Topo.Descriptor's version with the same steps: resolve the TopoMap on the
         * first call, keep it in this class's map_, and hand it to the concrete subclass.
         */
        public Object buildObject(boolean store) throws Throwable {
            if (map_ == null) {
                mapDesc_ = (TopoMap.Descriptor) getDescriptor(TopoMap.class);
                map_ = (TopoMap) mapDesc_.getObject(store);
            }
            return buildObject(map_, store);
        }

        public abstract Class getType();
    }
}
