package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.base.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands events that native listener adapters receive on to the Java listeners registered here.
 * The native adapter calls fireEvent with the listener method's name and its arguments; each
 * registered listener that has a public method of that name and arity gets the call.
 */
public class JavaEventBridge {
    private final List<Object> listeners_ = new ArrayList<Object>();

    public synchronized void addListener(Object listener) {
        if (!listeners_.contains(listener))
            listeners_.add(listener);
    }

    public synchronized void removeListener(Object listener) {
        listeners_.remove(listener);
    }

    public synchronized void removeAllListeners() {
        listeners_.clear();
    }

    public void fireEvent(String methodName, Object[] args) {
        Object[] listeners;
        synchronized (this) {
            listeners = listeners_.toArray();
        }
        int argN = (args == null) ? 0 : args.length;
        for (Object listener : listeners) {
            for (Method m : listener.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterTypes().length == argN) {
                    try {
                        m.invoke(listener, args);
                    } catch (Exception e) {
                        Log.getErr().writeln("JavaEventBridge: " + methodName + " failed: " + e);
                    }
                    break;
                }
            }
        }
    }
}
