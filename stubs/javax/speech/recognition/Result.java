package javax.speech.recognition;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface Result {
    int UNFINALIZED = 300;
    int ACCEPTED = 301;
    int REJECTED = 302;

    int getResultState();

    Grammar getGrammar();

    int numTokens();

    ResultToken getBestToken(int index);

    ResultToken[] getBestTokens();

    ResultToken[] getUnfinalizedTokens();
}
