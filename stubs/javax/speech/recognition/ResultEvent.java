package javax.speech.recognition;

import javax.speech.SpeechEvent;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class ResultEvent extends SpeechEvent {

    public ResultEvent(Result source, int id, boolean tokenFinalized, boolean unfinalizedTokensChanged) {
        super(source, id);
    }
}
