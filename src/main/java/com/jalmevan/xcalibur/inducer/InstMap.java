package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.jalmevan.xcalibur.xml.Text;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Java handle to a native instance map built on an attribute map.
 */
public class InstMap extends AbstractInstMap {

    protected InstMap(long proxy) {
        super(proxy);
    }

    public InstMap(AttribMap attribMap) {
        super(InstMap_(attribMap));
    }

    private static native long InstMap_(AttribMap attribMap);

    public native AttribMap getAttribMap();

    /**
     * The index of the instance with the given name, or the null index.
     */
    public native int forName(String name);

    public native Inst getAt(int index);

    public native Inst getAt(Integer index);

    public native Inst[] getAt(int[] indices);

    public native int getIndex(Inst inst);

    public native int[] getIndices(Inst[] insts);

    /**
     * Adds the instance; returns its index.
     */
    public native int put(Inst inst);

    /**
     * The description of the instance desc with its name part replaced by name.
     */
    public native String concatenateDesc(String desc, String name);

    /**
     * The indices of the instances listed by the given nodes: text holds whitespace-separated
     * instance descriptions, and each Inst.Item child gives one instance.
     */
    public int[] parse(NodeList nodes) {
        Vector insts = new Vector();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Text) {
                StringTokenizer st = ((Text) node).getTokenizer(" \n\t");
                while (st.hasMoreTokens()) {
                    String desc = st.nextToken();
                    int inst = forDesc(desc);
                    if (isNull(inst)) {
                        throw new NoSuchElementException("'" + desc + "' in InstMap.");
                    }
                    insts.addElement(new Integer(inst));
                }
            }
            else if (node instanceof Inst.Item.Descriptor) {
                insts.addElement(new Integer(((Inst.Item.Descriptor) node).buildObject(this, false).inst_));
            }
        }
        int[] result = new int[insts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) insts.elementAt(i)).intValue();
        }
        return result;
    }

    /**
     * Builder of an instance map from its attribute map; the Inst children are put into the map.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String name, Attributes attrs, Node parent, Document doc) {
            super(name, attrs, parent, doc);
        }

        public Class getType() {
            return InstMap.class;
        }

        public Object buildObject(AttribMap attribMap, boolean newObject) throws Throwable {
            InstMap map = new InstMap(attribMap);
            if (newObject) {
                setObject(map);
            }
            buildNodes(map, newObject);
            return map;
        }

        public Object buildDescriptor(com.jalmevan.xcalibur.xml.Descriptor desc, Object obj, boolean newObject)
        throws Throwable {
            Object child = desc.getObject(newObject);
            if (child instanceof Inst) {
                ((InstMap) obj).put((Inst) child);
            }
            return child;
        }
    }
}
