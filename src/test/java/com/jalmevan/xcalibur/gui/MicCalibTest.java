package com.jalmevan.xcalibur.gui;

import static com.jalmevan.xcalibur.DesktopPrograms.field;
import static com.jalmevan.xcalibur.DesktopPrograms.speech;
import static com.jalmevan.xcalibur.DesktopPrograms.writeWav;
import static com.jalmevan.xcalibur.gui.SwingDriver.configure;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.idle;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.waitFor;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JProgressBar;
import javax.swing.JSlider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalmevan.xcalibur.jsapi.Recognizer;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.recognition.IRecognizer;

/**
 * Microphone calibration: the program opens on the shipped configuration, keeping its detector's
 * timeout, its level follows the input while the recognizer, which it never resumes, is paused, and its sliders set the voice activity detector's timeout and
 * sensitivity.
 */
public class MicCalibTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void slidersSetTheDetectorsTimeoutAndSensitivity() throws Exception {
        configure(tmp.getRoot());
        System.setProperty("xcalibur.recorder.input", writeWav(tmp.newFile("in.wav"), speech()).getPath());
        MicCalib.main(new String[0]);
        Frame frame = window(Frame.class, w -> "MicCalib".equals(w.getTitle()));
        MicCalib calib = find(frame, MicCalib.class, c -> true);
        Recognizer recognizer = (Recognizer) field(calib, "props_");
        IVoiceActivityDetector vad = ((IRecognizer) field(recognizer, "recognizer_")).getVoiceActivityDetector();
        idle();
        // the shipped configuration's 600 ms, shown as 0.6 s, is what the detector keeps
        assertEquals(600, vad.getTimeout());
        JProgressBar level = (JProgressBar) field(calib, "level_");
        waitFor(() -> level.getValue() > 0);
        assertTrue(recognizer.testEngineState(Recognizer.PAUSED));

        onEdt(() -> {
            try {
                ((JSlider) field(calib, "incompleteTimeout_")).setValue(25);
                ((JSlider) field(calib, "sensitivity_")).setValue(80);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(2500, vad.getTimeout());
        assertEquals(0.8f, vad.getSensitivity(), 1e-6);
        assertEquals(0.8f, recognizer.getSensitivity(), 1e-6);
    }
}
