package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class RuleAlternatives extends Rule {

    private final Rule[] rules_;

    public RuleAlternatives(Rule[] rules) {
        rules_ = rules;
    }

    public Rule[] getRules() {
        return rules_;
    }
}
