package com.jalmevan.xcalibur.xml;

import java.lang.reflect.Method;

/**
 * A method picked by Descriptor.findMethod with the argument array to invoke it with.
 */
class MethodParamTuple {
    final Method method;
    final Object[] params;

    MethodParamTuple(Method method, Object[] params) {
        this.method = method;
        this.params = params;
    }
}
