package javax.speech;

import java.util.EventListener;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface AudioListener extends EventListener {
}
