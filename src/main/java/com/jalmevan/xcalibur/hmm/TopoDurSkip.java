/*
 * Skip duration topology whose loop, forward and skip costs are held per state in native code. The
 * descriptor collects Item children, each an instance list with its own three costs, and
 * concatenates their instance indices in document order into one array. It then creates or looks
 * up the topology by name and writes each item's costs onto every state that came from that item.
 * Constructors other than the int-array one first convert instances to indices through the
 * TopoMap's inst map.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

import java.util.Vector;

public class TopoDurSkip
extends TopoDur {
    //============================================================
    // Constructors
    //============================================================

    protected TopoDurSkip(long proxy) {
        super(proxy);
    }

    public TopoDurSkip(String name, String list, float loop_cost, float fwd_cost, float skip_cost, TopoMap map) {
	this(name, map.getInstMap().getIndices(list), loop_cost, fwd_cost, skip_cost);
    }

    /**
     * The native factory takes one initial value per cost; the descriptor creates with all zeros
     * and sets per-state costs afterwards.
     */
    public TopoDurSkip(String name, int insts[], float loop_cost, float fwd_cost, float skip_cost) {
	super(TopoDurSkip_(name, insts, loop_cost, fwd_cost, skip_cost));
    }

    public TopoDurSkip(String name, Inst insts[], float loop_cost, float fwd_cost, float skip_cost, TopoMap map) {
	this(name, ((InstMap) map.getInstMap()).getIndices(insts), loop_cost, fwd_cost, skip_cost);
    }

    //============================================================
    // Public Methods
    //============================================================

    public native float getFwdCost(int state);

    public native float getLoopCost(int state);

    public native float getSkipCost(int state);

    public native void setFwdCost(int state, float cost);

    public native void setLoopCost(int state, float cost);

    public native void setSkipCost(int state, float cost);

    //============================================================
    // Native Methods
    //============================================================

    public static native long TopoDurSkip_(String name, int insts[],
				      float loop_cost, float fwd_cost, float skip_cost);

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
	    final String name = getAttribute("name", true);
            int inst_n = 0;
            final NodeList nodes = getChildNodes();
            final int n_nodes = nodes.getLength();
	    int i;
	    Vector items = new Vector(n_nodes);

	    // Only children that are Item.Descriptor nodes contribute, and other child nodes are
	    // skipped; inst_n sums their instance counts so the merged array can be sized exactly.
	    for (i = 0; i < n_nodes; i++) {
		Node n = nodes.item(i);
		if (n instanceof Item.Descriptor) {
		    Item item = (Item) ((Item.Descriptor) n).buildObject(map, store);
		    inst_n += item.instA_.length;
		    items.addElement(item);
		}
	    }

	    int insts[] = new int[inst_n];

	    int off = 0;
	    // Copies each item's indices in order; for example, items with 2 and 3 instances fill
	    // positions 0-1 and 2-4 of insts.
	    for (i = 0; i < items.size(); i++) {
		Item item = (Item) items.elementAt(i);
		System.arraycopy(item.instA_, 0, insts, off, item.instA_.length);
		off += item.instA_.length;
	    }

	    final TopoDurSkip topo;
	    // If the name already exists, the stored topology is reused and its instances stay as they
	    // were, but the loop below still overwrites its per-state costs. The result of map.get is
	    // cast, so a same-named topology of another class throws ClassCastException.
	    if (map.find(name).isNull()) {
		topo = new TopoDurSkip(name, insts, 0, 0, 0);
		map.put(topo);
	    } else {
		topo = (TopoDurSkip) map.get(name);
	    }

	    // index follows the same order as the merged insts array, so with items of 2 and 3
	    // instances, indices 0-1 get the first item's costs and indices 2-4 the second's.
	    int index = 0;
	    for (i = 0; i < items.size(); i++) {
		Item item = (Item) items.elementAt(i);
		for (int j = 0; j < item.instA_.length; j++) {
		    topo.setLoopCost(index, item.loopCost_);
		    topo.setFwdCost(index, item.fwdCost_);
		    topo.setSkipCost(index, item.skipCost_);
		    index++;
		}
	    }

	    if (store) {
		setObject(topo);
	    }

	    return topo;
	}

        public final Class getType() {
            return TopoDurSkip.class;
        }
    }

    /**
     * One group of instance indices sharing a loop, a forward and a skip cost;
     * TopoDurSkip.Descriptor merges several of them into one topology.
     */
    public static class Item {
        public int instA_[] = null;
        public float loopCost_ = 0;
        public float fwdCost_ = 0;
        public float skipCost_ = 0;

	public Item(int insts[], float loop_cost, float fwd_cost, float skip_cost) {
	    instA_ = insts;
	    loopCost_ = loop_cost;
	    fwdCost_ = fwd_cost;
	    skipCost_ = skip_cost;
	}

	public static class Descriptor
	extends com.jalmevan.xcalibur.xml.Descriptor {
	    public Descriptor(String tag, Attributes attrs, Node xml_node,
		      Document doc) {
		super(tag, attrs, xml_node, doc);
	    }

	    /**
	     * A missing cost attribute defaults to 0, and the child nodes are parsed into instance
	     * indices through the map's inst map. The map serves only that parsing, and store is not
	     * used here.
	     */
	    public Item buildObject(TopoMap map, boolean store) throws Throwable {
		final float loop_cost = getFloatAttribute("loopCost", 0);
		final float fwd_cost = getFloatAttribute("fwdCost", 0);
		final float skip_cost = getFloatAttribute("skipCost", 0);

		return new Item(((InstMap) map.getInstMap()).parse(getChildNodes()), loop_cost, fwd_cost, skip_cost);
	    }

	    public final Class getType() {
		return Item.class;
	    }
	}
    }
}
