/*
 * Parses the configuration file under src/main/xcalibur, resolved against the working directory,
 * into a Document. It then takes the object built for the id jadict and checks its wildcard
 * penalty, its detector settings and the order of its contexts. Library.init runs before anything
 * is built from the file.
 */
package com.jalmevan.xcalibur.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.jalmevan.xcalibur.audio.VoiceActivityDetectorThresh;
import com.jalmevan.xcalibur.feature.Library;
import com.jalmevan.xcalibur.recognition.RecognizerSync;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;
import com.talmezo.recognition.IRecognizerContextDictation;
import com.talmezo.recognition.IRecognizerContextGrammar;

/**
 * The configuration shipped with the desktop programs (E1) builds the recognizer objects: the recognizer with
 * its settings and voice activity detector, and its grammar and dictation contexts with a dictionary.
 */
public class ShippedConfigurationTest {

    @Test
    public void shippedConfigurationBuildsTheRecognizer() throws Throwable {
        Library.init();
        File file = new File("src/main/xcalibur/XCalibur.xml").getAbsoluteFile();
        Document doc = new Document(file.getParent());
        new Parser(doc).parse(file.getPath());

        // The cast throws ClassCastException unless the entry with id jadict yields a
        // RecognizerSync.
        RecognizerSync recognizer = (RecognizerSync) doc.forName("jadict").getObject(true);
        // A delta of 0 means the floats must be exactly equal, here and for the sensitivity below.
        assertEquals(0f, recognizer.getWildcardModelPenalty(), 0);
        VoiceActivityDetectorThresh vad = (VoiceActivityDetectorThresh) recognizer.getVoiceActivityDetector();
        assertEquals(0.5f, vad.getSensitivity(), 0);
        assertEquals(600, vad.getTimeout());
        // The grammar context is expected at index 0 and the dictation context at index 1. Only
        // the dictation context is checked for a dictionary.
        assertTrue(recognizer.getContexts()[0] instanceof IRecognizerContextGrammar);
        assertTrue(recognizer.getContexts()[1] instanceof IRecognizerContextDictation);
        assertNotNull(recognizer.getContexts()[1].getDictionary());
    }
}
