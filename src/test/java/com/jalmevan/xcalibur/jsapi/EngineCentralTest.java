/*
 * Checks that the engine central, once registered with the speech API's Central, lists the
 * recognizers declared in a configuration file and filters them by locale. The test writes a
 * configuration with one recognizer to a temporary file and points the xcalibur.config system
 * property at it. It then registers the central and queries Central for Japanese and for US
 * recognizers.
 */
package com.jalmevan.xcalibur.jsapi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import javax.speech.Central;
import javax.speech.EngineList;
import javax.speech.EngineModeDesc;
import javax.speech.recognition.RecognizerModeDesc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineCentralTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void centralOffersTheConfiguredRecognizersByLocale() throws Exception {
        // The TemporaryFolder rule deletes this file after the test.
        File config = tmp.newFile("XCalibur.xml");
        FileWriter writer = new FileWriter(config);
        writer.write("<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE XCalibur SYSTEM \"mmodal://XCalibur.dtd\">\n"
            + "<XCalibur>\n"
            + "  <com.jalmevan.xcalibur.recognition.RecognizerSync id=\"jadict\" wildcardModelPenalty=\"0\">\n"
            + "    <args>\n"
            + "      <com.jalmevan.xcalibur.audio.VoiceActivityDetectorThresh/>\n"
            + "      <desc class=\"com.jalmevan.xcalibur.recognition.RecognizerSync$RecognizerSyncDesc\"\n"
            + "            engineName=\"XCalibur\" modeName=\"dictation\" language=\"ja\" country=\"JP\"\n"
            + "            dictationGrammarSupported=\"true\"/>\n"
            + "    </args>\n"
            + "  </com.jalmevan.xcalibur.recognition.RecognizerSync>\n"
            + "</XCalibur>\n");
        writer.close();
        // The property is set before the central is registered and queried, so it names this file
        // when the recognizers are listed. It stays set for the rest of the JVM.
        System.setProperty("xcalibur.config", config.getPath());
        Central.registerEngineCentral(EngineCentral.class.getName());

        // Locale.JAPAN is ja_JP, which matches the language and country of the only descriptor in
        // the file, so exactly one mode is expected.
        EngineList modes = Central.availableRecognizers(new EngineModeDesc(Locale.JAPAN));
        assertEquals(1, modes.size());
        RecognizerModeDesc mode = (RecognizerModeDesc) modes.get(0);
        assertEquals("XCalibur", mode.getEngineName());
        assertEquals("dictation", mode.getModeName());
        // A US query finds nothing, because the one configured recognizer is Japanese.
        assertEquals(0, Central.availableRecognizers(new EngineModeDesc(Locale.US)).size());
    }
}
