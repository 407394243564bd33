/*
 * Declares only part of JSAPI's Recognizer: members such as newRuleGrammar, forceFinalize and
 * removeResultListener are absent here.
 */
package javax.speech.recognition;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import javax.speech.Engine;
import javax.speech.EngineStateError;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface Recognizer extends Engine {
    long LISTENING = 1L << 32;
    long PROCESSING = 1L << 33;
    long SUSPENDED = 1L << 34;

    void addResultListener(ResultListener listener);

    void commitChanges() throws GrammarException, EngineStateError;

    void suspend() throws EngineStateError;

    void requestFocus() throws EngineStateError;

    RuleGrammar loadJSGF(Reader jsgf) throws GrammarException, IOException, EngineStateError;

    RuleGrammar loadJSGF(URL context, String grammarName) throws GrammarException, IOException, EngineStateError;

    RuleGrammar[] listRuleGrammars() throws EngineStateError;

    void deleteRuleGrammar(RuleGrammar grammar) throws IllegalArgumentException, EngineStateError;

    DictationGrammar getDictationGrammar(String name) throws EngineStateError;

    RecognizerProperties getRecognizerProperties();

    SpeakerManager getSpeakerManager() throws SecurityException;
}
