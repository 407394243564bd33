package com.jalmevan.xcalibur.inducer;

/**
 * Java handle to a native instance that names another instance by a symbol.
 */
public class InstSymbol extends Inst {

    protected InstSymbol(long proxy) {
        super(proxy);
    }

    public static native InstSymbol newInstance(String name, int inst, InstMap instmap);

    public native String getName();

    public native int[] getAttribs(InstMap instmap);

    public native int[] getInstAttribs(InstMap instmap);

    public native int getValue(int attrib, InstMap instmap);
}
