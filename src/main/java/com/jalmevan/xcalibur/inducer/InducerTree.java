package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.modeler.Modeler;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Java handle to a native decision tree that ties contexts to models. Its items (partitions,
 * tables and leaves) are stored by name and index.
 */
public class InducerTree extends Inducer {

    protected InducerTree(long proxy) {
        super(proxy);
    }

    public InducerTree(AbstractInstMap instmap, Modeler modeler) {
        super(InducerTree_(instmap, modeler));
    }

    private static native long InducerTree_(AbstractInstMap instmap, Modeler modeler);

    public InducerTree(ObjectInputStream in, AbstractInstMap instmap, Modeler modeler) {
        super(InducerTree_(in, instmap, modeler));
    }

    private static native long InducerTree_(ObjectInputStream in, AbstractInstMap instmap, Modeler modeler);

    public static InducerTree loadObject(String fileName, AbstractInstMap instmap, Modeler modeler) {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
        try {
            return new InducerTree(in, instmap, modeler);
        }
        finally {
            in.close();
        }
    }

    /**
     * Adds the item, replacing one of the same name; returns its index.
     */
    public native int put(InducerTreeItem item);

    public native InducerTreeIterator find(String name);

    public native InducerTreeItem get(String name);

    public native InducerTreeItem getAt(int index);

    /**
     * The index of the named item, or Inducer.getNull().
     */
    public native int getIndex(String name);

    public native int getRoot();

    public native void setRoot(String name);

    /**
     * The table that holds the rows of the tree's table nodes.
     */
    public native InducerTable getInducerTable();

    /**
     * Builder of an inducer tree: loaded from "href", or empty; its item children put themselves
     * into it.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String name, Attributes attrs, Node parent, Document doc) {
            super(name, attrs, parent, doc);
        }

        public Class getType() {
            return InducerTree.class;
        }

        public Object buildObject(AbstractInstMap instmap, Modeler modeler, boolean newObject)
        throws Throwable {
            InducerTree tree;
            String href = getAttribute("href");
            if (href != null) {
                Log.getInfo().writeln("<InducerTree href=\"" + href + "\"/>");
                tree = InducerTree.loadObject(href2fileName(href), instmap, modeler);
            }
            else {
                tree = new InducerTree(instmap, modeler);
            }
            if (newObject) {
                setObject(tree);
            }
            buildNodes(tree, newObject);
            return tree;
        }
    }
}
