package javax.speech;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
/**
 * Unchecked here: the callers handle its subclasses only in some places (GrammarException is caught
 * around commitChanges in one program and left to propagate in another).
 */
public class SpeechException extends RuntimeException {

    public SpeechException() {
    }

    public SpeechException(String message) {
        super(message);
    }
}
