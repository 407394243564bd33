package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class RuleParse extends Rule {

    private final RuleName ruleName_;
    private final Rule rule_;

    public RuleParse(RuleName ruleName, Rule rule) {
        ruleName_ = ruleName;
        rule_ = rule;
    }

    public RuleName getRuleName() {
        return ruleName_;
    }

    public Rule getRule() {
        return rule_;
    }
}
