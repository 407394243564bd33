package com.jalmevan.xcalibur.gui;

import static com.jalmevan.xcalibur.DesktopPrograms.field;
import static com.jalmevan.xcalibur.gui.SwingDriver.configure;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertEquals;

import java.awt.Frame;

import javax.swing.JSlider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalmevan.xcalibur.jsapi.Recognizer;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.recognition.IRecognizer;

/**
 * Microphone calibration (D3): the program opens on the shipped configuration, and its sliders set the
 * voice activity detector's timeout and sensitivity.
 */
public class MicCalibTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void slidersSetTheDetectorsTimeoutAndSensitivity() throws Exception {
        configure(tmp.getRoot());
        MicCalib.main(new String[0]);
        Frame frame = window(Frame.class, w -> "MicCalib".equals(w.getTitle()));
        MicCalib calib = find(frame, MicCalib.class, c -> true);
        Recognizer recognizer = (Recognizer) field(calib, "props_");
        IVoiceActivityDetector vad = ((IRecognizer) field(recognizer, "recognizer_")).getVoiceActivityDetector();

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
