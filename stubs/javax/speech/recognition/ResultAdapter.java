package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class ResultAdapter implements ResultListener {
    public void resultCreated(ResultEvent e) {
    }

    public void resultUpdated(ResultEvent e) {
    }

    public void grammarFinalized(ResultEvent e) {
    }

    public void resultAccepted(ResultEvent e) {
    }

    public void resultRejected(ResultEvent e) {
    }

    public void audioReleased(ResultEvent e) {
    }
}
