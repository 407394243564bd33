package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class RuleName extends Rule {

    private final String ruleName_;

    public RuleName(String ruleName) {
        ruleName_ = ruleName;
    }

    public String getRuleName() {
        return ruleName_;
    }
}
