package javax.speech;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class EngineEvent extends SpeechEvent {

    public static final int ENGINE_ALLOCATED = 501;

    public EngineEvent(Engine source, int id) {
        super(source, id);
    }
}
