package javax.speech;

import java.util.Vector;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class Central {

    private static final Vector<EngineCentral> centrals_ = new Vector<EngineCentral>();

    private Central() {
    }

    /**
     * Loads the named EngineCentral class and adds its engines to those Central offers.
     */
    public static synchronized void registerEngineCentral(String className) throws EngineException {
        try {
            for (EngineCentral central : centrals_) {
                if (central.getClass().getName().equals(className)) {
                    return;
                }
            }
            centrals_.add((EngineCentral) Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new EngineException("Cannot register engine central " + className + ": " + e);
        }
    }

    /**
     * The recognizer modes of all registered engines that match require (null matches all).
     */
    public static synchronized EngineList availableRecognizers(EngineModeDesc require) {
        EngineList result = new EngineList();
        for (EngineCentral central : centrals_) {
            EngineList list = central.createEngineList(require);
            if (list == null) {
                continue;
            }
            for (EngineModeDesc desc : list) {
                if (desc instanceof javax.speech.recognition.RecognizerModeDesc
                        && (require == null || desc.match(require))) {
                    result.add(desc);
                }
            }
        }
        return result;
    }

    /**
     * Creates a recognizer of the first matching mode, or returns null when none matches.
     */
    public static javax.speech.recognition.Recognizer createRecognizer(EngineModeDesc require)
            throws EngineException {
        for (EngineModeDesc desc : availableRecognizers(require)) {
            if (desc instanceof EngineCreate) {
                return (javax.speech.recognition.Recognizer) ((EngineCreate) desc).createEngine();
            }
        }
        return null;
    }
}
