package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class RuleToken extends Rule {

    private final String text_;

    public RuleToken(String text) {
        text_ = text;
    }

    public String getText() {
        return text_;
    }
}
