package javax.speech;

import java.util.EventObject;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class SpeechEvent extends EventObject {

    protected int id;

    public SpeechEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String paramString() {
        return "id=" + id;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + paramString() + "] on " + getSource();
    }
}
