package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.itf.RefObject;

public class SyntaxTable extends RefObject {

    protected SyntaxTable(long objHandle) {
        super(objHandle);
    }
}
