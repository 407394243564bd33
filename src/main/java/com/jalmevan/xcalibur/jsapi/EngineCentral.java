/*
 * Lists the recognizers of the XCalibur XML configuration as JSAPI modes and builds an engine for
 * whichever mode Central picks. createEngineList parses the file and turns each recognizer
 * descriptor into a Mode. Central matches those Modes against the caller's requirements. A Mode
 * keeps its descriptor until createEngine passes it to a new Recognizer.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.feature.Library;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Descriptor;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;
import com.talmezo.recognition.IRecognizer;

import java.io.File;
import java.util.Locale;

import javax.speech.Engine;
import javax.speech.EngineCreate;
import javax.speech.EngineList;
import javax.speech.EngineModeDesc;
import javax.speech.recognition.RecognizerModeDesc;

/**
 * Offers the recognizers of the XCalibur configuration file to javax.speech.Central. The file is
 * named by the system property "xcalibur.config" (default "XCalibur.xml"); every recognizer
 * element with an id is one mode. Its engine name, mode name, language, country and dictation
 * support are read from the properties element among its arguments (RecognizerSyncDesc).
 */
public class EngineCentral implements javax.speech.EngineCentral {

    /**
     * A mode of a configured recognizer; creating the engine builds a JSAPI recognizer for it.
     */
    static class Mode extends RecognizerModeDesc implements EngineCreate {
        private final Descriptor config_;

        Mode(String engineName, String modeName, Locale locale, Boolean dictation, Descriptor config) {
            // The fourth argument, running, is always FALSE, and the speaker-profile array is
            // null, so a match never filters on those fields.
            super(engineName, modeName, locale, Boolean.FALSE, dictation, null);
            config_ = config;
        }

        public Engine createEngine() {
            // Runs before every Recognizer is constructed, on each createEngine call.
            Library.init();
            return new Recognizer(this, config_);
        }
    }

    public EngineList createEngineList(EngineModeDesc require) {
        EngineList list = new EngineList();
        String fileName = System.getProperty("xcalibur.config", "XCalibur.xml");
        File file = new File(fileName);
        // A missing path or a directory yields an empty list, not an exception, so Central simply
        // sees no XCalibur modes.
        if (!file.isFile()) {
            Log.getErr().writeln("EngineCentral: no configuration " + file.getAbsolutePath());
            return list;
        }
        try {
            // The document's base is the configuration file's own directory.
            Document doc = new Document(file.getAbsoluteFile().getParent());
            new Parser(doc).parse(file.getAbsolutePath());
            for (String id : doc.names()) {
                Descriptor d = doc.forName(id);
                if (d.getType() == null || !IRecognizer.class.isAssignableFrom(d.getType())) {
                    continue;
                }
                Descriptor desc = null;
                Descriptor[] args = d.getArgs();
                // The loop does not stop at the first hit, so when several arguments are
                // Properties the last one supplies the attributes; null args leaves desc null.
                for (int i = 0; args != null && i < args.length; i++) {
                    if (args[i].getType() != null && Properties.class.isAssignableFrom(args[i].getType())) {
                        desc = args[i];
                    }
                }
                String language = (desc == null) ? null : desc.getAttribute("language");
                String country = (desc == null) ? null : desc.getAttribute("country", "");
                // Without a language the JVM default locale is used, even if a country is set;
                // language "en" without country gives the language-only locale.
                Locale locale = (language == null) ? Locale.getDefault() : new Locale(language, country);
                Mode mode = new Mode(
                        (desc == null) ? "XCalibur" : desc.getAttribute("engineName", "XCalibur"),
                        (desc == null) ? id : desc.getAttribute("modeName", id), locale,
                        Boolean.valueOf(desc != null && desc.getBooleanAttribute("dictationGrammarSupported", false)),
                        d);
                // A null requirement takes every mode; match() compares only the fields the
                // requirement sets.
                if (require == null || mode.match(require)) {
                    list.add(mode);
                }
            }
        } catch (Exception e) {
            // Modes added before the failure are still returned.
            Log.getErr().writeln("EngineCentral: can't read " + fileName + ": " + e);
        }
        return list;
    }
}
