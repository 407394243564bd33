/*
 * Forward duration topology with a single loop cost and a single forward cost, built natively from
 * a name and an array of instance indices. The String-list and Inst-array constructors convert
 * their input to indices through the TopoMap's inst map. They then forward to the int-array
 * constructor, which calls the native factory TopoDurFwd_ for the handle. Its descriptor reads
 * name, loopCost and fwdCost from XML and reuses a topology already in the map under the same
 * name.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class TopoDurFwd
extends TopoDur {
    //============================================================
    // Constructors
    //============================================================

    protected TopoDurFwd(long proxy) {
        super(proxy);
    }

    public TopoDurFwd(String name, String list, float loop_cost, float fwd_cost, TopoMap map) {
	// The map is used only to turn the textual instance list into an index array; the topology is
	// not registered in it here.
	this(name, map.getInstMap().getIndices(list), loop_cost, fwd_cost);
    }

    public TopoDurFwd(String name, int insts[], float loop_cost, float fwd_cost) {
	super(TopoDurFwd_(name, insts, loop_cost, fwd_cost));
    }

    public TopoDurFwd(String name, Inst insts[], float loop_cost, float fwd_cost, TopoMap map) {
	this(name, ((InstMap) map.getInstMap()).getIndices(insts), loop_cost, fwd_cost);
    }

    //============================================================
    // Public Methods
    //============================================================

    public native float getFwdCost();

    public native float getLoopCost();

    public native void setFwdCost(float val);

    public native void setLoopCost(float val);

    //============================================================
    // Native Methods
    //============================================================

    public static native long TopoDurFwd_(String name, int insts[], float loop_cost, float fwd_cost);

    //============================================================
    // Inner Classes
    //============================================================

    public static class Descriptor
    extends TopoDur.Descriptor {
        public Descriptor(String tag, Attributes attrs, Node xml_node,
			  Document doc) {
            super(tag, attrs, xml_node, doc);
        }

        public Topo buildObject(TopoMap map, boolean store) throws Throwable {
	    final String name =         getAttribute("name", true);
            // A missing loopCost or fwdCost attribute defaults to 0.
            final float loop_cost =     getFloatAttribute("loopCost", 0);
            final float fwd_cost =      getFloatAttribute("fwdCost", 0);
	    Topo obj;

	    // Only a name not yet in the map causes construction and put; otherwise the existing entry
	    // is returned, and this element's costs and child instances are not applied to it.
	    if (map.find(name).isNull()) {
		obj = new TopoDurFwd(name, ((InstMap) map.getInstMap()).parse(getChildNodes()), loop_cost, fwd_cost);
		map.put(obj);
	    } else {
		obj = map.get(name);
	    }

	    // When store is false the topology is still returned and, if new, still added to the map,
	    // but it is not recorded on this descriptor.
	    if (store) {
		setObject(obj);
	    }

	    return obj;
	}

        public final Class getType() {
            return TopoDurFwd.class;
        }
    }
}
