package javax.speech;

import java.awt.Component;
import java.beans.PropertyChangeListener;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface EngineProperties {
    Component getControlComponent();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
