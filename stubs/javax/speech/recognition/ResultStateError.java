package javax.speech.recognition;

import javax.speech.SpeechError;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class ResultStateError extends SpeechError {

    public ResultStateError(String message) {
        super(message);
    }
}
