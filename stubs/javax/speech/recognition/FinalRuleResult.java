package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface FinalRuleResult extends FinalResult {
    ResultToken[] getAlternativeTokens(int nBest);

    String getRuleName(int index);

    String[] getTags();
}
