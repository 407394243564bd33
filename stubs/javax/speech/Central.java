package javax.speech;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class Central {

    private static final Vector<EngineCentral> centrals_ = new Vector<EngineCentral>();

    static {
        // As in JSAPI, speech.properties in the user's home and in the JRE's lib folder name the
        // EngineCentral classes to register, one property each (name=class name).
        String[] dirs = { System.getProperty("user.home"), System.getProperty("java.home") + File.separator + "lib" };
        for (String dir : dirs) {
            File file = new File(dir, "speech.properties");
            if (!file.isFile()) {
                continue;
            }
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                continue;
            }
            for (String name : properties.stringPropertyNames()) {
                try {
                    registerEngineCentral(properties.getProperty(name).trim());
                } catch (EngineException e) {
                    System.err.println(e.getMessage());
                }
            }
        }
    }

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
