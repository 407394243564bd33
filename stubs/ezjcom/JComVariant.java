/*
 * Stand-in for EZ JCom (Java-COM bridge, Windows only, not served by any registry): only the
 * members the project calls. A variant holds one value: a number or a COM object.
 */
package ezjcom;

public class JComVariant {
    private final Object value;

    public JComVariant(Object value) {
        this.value = value;
    }

    public JComVariant(int value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }

    public int getInt() {
        return ((Number) value).intValue();
    }
}
