package javax.speech.recognition;

import java.util.EventListener;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface ResultListener extends EventListener {
    void resultCreated(ResultEvent e);
    void resultUpdated(ResultEvent e);

    void grammarFinalized(ResultEvent e);

    void resultAccepted(ResultEvent e);

    void resultRejected(ResultEvent e);

    void audioReleased(ResultEvent e);
}
