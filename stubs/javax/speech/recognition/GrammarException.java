package javax.speech.recognition;

import java.util.Vector;
import javax.speech.SpeechException;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class GrammarException extends SpeechException {

    private final Vector<GrammarSyntaxDetail> details_ = new Vector<GrammarSyntaxDetail>();

    public GrammarException(String message) {
        super(message);
    }

    public void addDetail(GrammarSyntaxDetail detail) {
        details_.add(detail);
    }
}
