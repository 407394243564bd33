/*
 * Stand-in for EZ JCom (Java-COM bridge, Windows only, not served by any registry): only the
 * members the project calls. COM late binding (IDispatch by method name) is done here over a
 * plain Java object: JComCallMethod calls that object's public method of the given name.
 */
package ezjcom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JComObject {
    private final Object dispatchTarget;

    public JComObject(Object dispatchTarget) {
        this.dispatchTarget = dispatchTarget;
    }

    /**
     * Calls the named method with the variants' values; its result comes back as a variant.
     */
    public JComVariant JComCallMethod(String name, JComVariant[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i].getValue();
        }
        for (Method method : dispatchTarget.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return new JComVariant(method.invoke(dispatchTarget, values));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("COM call " + name + " failed", e);
                }
            }
        }
        throw new IllegalArgumentException("No COM method " + name + " with " + args.length + " arguments");
    }
}
