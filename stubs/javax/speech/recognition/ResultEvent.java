package javax.speech.recognition;

import javax.speech.SpeechEvent;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class ResultEvent extends SpeechEvent {

    private final boolean tokenFinalized_;
    private final boolean unfinalizedTokensChanged_;

    public ResultEvent(Result source, int id, boolean tokenFinalized, boolean unfinalizedTokensChanged) {
        super(source, id);
        tokenFinalized_ = tokenFinalized;
        unfinalizedTokensChanged_ = unfinalizedTokensChanged;
    }

    public boolean isTokenFinalized() {
        return tokenFinalized_;
    }

    public boolean isUnfinalizedTokensChanged() {
        return unfinalizedTokensChanged_;
    }
}
