/*
 * Starts the recognizer properties program on the shipped configuration and reaches its Recognizer
 * and that recognizer's voice activity detector through private fields. The test moves every
 * control in one event-thread task, then reads each engine setting back. A word added before the
 * change shows that the commit also applies pending vocabulary edits.
 */
package com.jalmevan.xcalibur.gui;

import static com.jalmevan.xcalibur.DesktopPrograms.field;
import static com.jalmevan.xcalibur.gui.SwingDriver.configure;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.speech.Word;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalmevan.xcalibur.jsapi.Recognizer;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.recognition.IRecognizer;

/**
 * Recognizer settings: the program opens on the shipped configuration; each control sets its engine
 * setting and commits, which also applies the vocabulary changes waiting for a commit; the level meter's
 * threshold marker follows the sensitivity.
 */
public class RecognizerConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachControlSetsItsSettingAndCommits() throws Exception {
        configure(tmp.getRoot());
        RecognizerConfig.main(new String[0]);
        Frame properties = window(Frame.class, w -> "Recognizer Properties".equals(w.getTitle()));
        RecognizerConfig config = find(properties, RecognizerConfig.class, c -> true);
        Recognizer recognizer = (Recognizer) field(config, "recognizer_");
        IVoiceActivityDetector vad = ((IRecognizer) field(recognizer, "recognizer_")).getVoiceActivityDetector();
        Word word = new Word();
        word.setWrittenForm("xyzzy");
        word.setSpokenForm("xyzzy");
        recognizer.getVocabManager().addWord(word);
        // Before any commit, the added word has no variants.
        assertEquals(0, recognizer.getVocabManager().getWordVariants("xyzzy").length);

        // All controls change in one event-thread task, so the asserts run only after every change
        // handler has finished.
        onEdt(() -> {
            try {
                ((JSlider) field(config, "sensitivity_")).setValue(70);
                ((JSlider) field(config, "completeTimeout_")).setValue(12);
                ((JSlider) field(config, "incompleteTimeout_")).setValue(15);
                ((JSlider) field(config, "confidenceLevel_")).setValue(30);
                ((JSlider) field(config, "speedVsAccuracy_")).setValue(90);
                ((JComboBox) field(config, "numResultAlts_")).setSelectedIndex(2);
                ((AbstractButton) field(config, "audioProvided_")).doClick();
                ((AbstractButton) field(config, "trainingProvided_")).doClick();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // A sensitivity slider value of 70 becomes 0.7, the value divided by 100.
        assertEquals(0.7f, vad.getSensitivity(), 1e-6);
        LevelMeter meter = find(properties, LevelMeter.class, m -> true);
        // The meter's threshold marker must equal the detector's threshold for 0.7, passed through
        // LevelMeter.rescaleLevel.
        assertEquals(LevelMeter.rescaleLevel(vad.getThresholdForSensitivity(0.7f)), (Float) field(meter, "threshold_"), 1e-6);
        // A complete timeout slider value of 12 becomes 1.2 s, the value divided by 10.
        assertEquals(1.2f, recognizer.getCompleteTimeout(), 1e-6);
        // An incomplete timeout slider value of 15 becomes a detector timeout of 1500 ms, the
        // value times 100.
        assertEquals(1500, vad.getTimeout());
        assertEquals(0.3f, recognizer.getConfidenceLevel(), 1e-6);
        assertEquals(0.9f, recognizer.getSpeedVsAccuracy(), 1e-6);
        // The expected count is the number parsed from the selected item, not the index 2 that was
        // chosen.
        assertEquals(Integer.parseInt(String.valueOf(((JComboBox) field(config, "numResultAlts_")).getSelectedItem())),
                recognizer.getNumResultAlternatives());
        assertTrue(recognizer.isResultAudioProvided());
        assertTrue(recognizer.isTrainingProvided());
        // After the commits the pending word has exactly one variant.
        assertEquals(1, recognizer.getVocabManager().getWordVariants("xyzzy").length);
    }
}
