package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class RuleTag extends Rule {

    private final Rule rule_;
    private final String tag_;

    public RuleTag(Rule rule, String tag) {
        rule_ = rule;
        tag_ = tag;
    }

    public Rule getRule() {
        return rule_;
    }

    public String getTag() {
        return tag_;
    }
}
