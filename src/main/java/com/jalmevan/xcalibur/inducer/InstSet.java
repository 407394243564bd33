package com.jalmevan.xcalibur.inducer;

/**
 * Java handle to a native instance that stands for a set of instances.
 */
public class InstSet extends Inst {

    protected InstSet(long proxy) {
        super(proxy);
    }

    public static native InstSet newInstance(int[] insts, InstMap instmap);

    public native int[] getAttribs(InstMap instmap);

    public native int[] getInstAttribs(InstMap instmap);

    public native int getValue(int attrib, InstMap instmap);
}
