package javax.speech.recognition;

import java.util.Locale;
import javax.speech.EngineModeDesc;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class RecognizerModeDesc extends EngineModeDesc {

    private Boolean dictationGrammarSupported_;

    public RecognizerModeDesc(String engineName, String modeName, Locale locale, Boolean running,
            Boolean dictationGrammarSupported, SpeakerProfile[] profiles) {
        super(engineName, modeName, locale, running);
        dictationGrammarSupported_ = dictationGrammarSupported;
    }

    @Override
    public boolean match(EngineModeDesc require) {
        if (!super.match(require)) {
            return false;
        }
        if (require instanceof RecognizerModeDesc) {
            Boolean dictation = ((RecognizerModeDesc) require).dictationGrammarSupported_;
            return dictation == null || dictation.equals(dictationGrammarSupported_);
        }
        return true;
    }
}
