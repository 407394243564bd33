package com.jalmevan.xcalibur.inducer;

/**
 * Java handle to a native inner node of an inducer tree: it routes on one attribute and falls
 * back to its next node.
 */
public abstract class InducerTreeNode extends InducerTreeItem {

    protected InducerTreeNode(long proxy) {
        super(proxy);
    }

    public native int getAttrib();

    /**
     * The index of the fallback node, or Inducer.getNull().
     */
    public native int getNext();

    public native void setNext(int index);
}
