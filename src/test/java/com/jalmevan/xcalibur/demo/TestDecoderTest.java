package com.jalmevan.xcalibur.demo;

import static com.jalmevan.xcalibur.DesktopPrograms.RATE;
import static com.jalmevan.xcalibur.DesktopPrograms.after;
import static com.jalmevan.xcalibur.DesktopPrograms.field;
import static com.jalmevan.xcalibur.DesktopPrograms.readWav;
import static com.jalmevan.xcalibur.DesktopPrograms.speech;
import static com.jalmevan.xcalibur.DesktopPrograms.writeWav;
import static com.jalmevan.xcalibur.gui.SwingDriver.click;
import static com.jalmevan.xcalibur.gui.SwingDriver.configure;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.waitFor;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalmevan.xcalibur.gui.DictationPane;
import com.jalmevan.xcalibur.gui.RecognizerConfig;

/**
 * Batch decoding: speech heard before Speech is first pressed is not recognized (the recognizer starts
 * paused); with "Result audio provided" ticked in Config, Speech resumes it, the input's next speech
 * segment is recognized (the script's line) and shown in the note pad, played back, and saved under -adcPath
 * as headerless samples with a .trs line.
 */
public class TestDecoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void speechIsRecognizedShownPlayedAndSaved() throws Exception {
        configure(tmp.getRoot());
        // speech 1.4 s in, while the recognizer is paused, and 6.4 s in, after Speech is pressed
        short[] input = after(6, speech());
        System.arraycopy(speech(), 0, input, RATE, speech().length);
        System.setProperty("xcalibur.recorder.input", writeWav(tmp.newFile("in.wav"), input).getPath());
        File script = tmp.newFile("script.txt");
        Files.write(script.toPath(), "hello world\n".getBytes());
        System.setProperty("xcalibur.recognizer.script", script.getPath());
        File played = new File(tmp.getRoot(), "played.wav");
        System.setProperty("xcalibur.player.output", played.getPath());
        File adc = tmp.newFolder("adc");

        TestDecoder.main(new String[] { "-language", "ja", "-country", "JP", "-adcPath", adc.getPath() });
        long opened = System.currentTimeMillis();
        Frame frame = window(Frame.class, w -> "JSAPI 1.0 Example Application".equals(w.getTitle()));
        click(frame, "Config");
        Frame properties = window(Frame.class, w -> "Recognizer Properties".equals(w.getTitle()));
        RecognizerConfig config = find(properties, RecognizerConfig.class, c -> true);
        onEdt(() -> {
            try {
                ((AbstractButton) field(config, "audioProvided_")).doClick();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        DictationPane notePad = find(frame, DictationPane.class, p -> true);
        // the first speech's segment has ended (3 s in, with the detector's timeout) before Speech is pressed
        Thread.sleep(Math.max(0, opened + 3500 - System.currentTimeMillis()));
        assertEquals("", onEdt(notePad::getText));
        click(frame, "Speech");

        File trs = new File(adc, "unk.1.trs");
        waitFor(() -> notePad.getText().contains("hello world") && trs.exists());
        assertEquals("unk " + adc.getPath() + "/unk.1 \"hello world \"\n",
                new String(Files.readAllBytes(trs.toPath()), Charset.forName("EUC_JP")));

        // The segment: from the chunk where the tone starts to the detector's timeout after it.
        byte[] saved = Files.readAllBytes(new File(adc, "unk.1").toPath());
        short[] segment = new short[saved.length / 2];
        ByteBuffer.wrap(saved).asShortBuffer().get(segment);
        int start = RATE * 64 / 10;
        assertEquals(RATE * 16 / 10, segment.length);
        assertArrayEquals(Arrays.copyOfRange(input, start, start + segment.length), segment);
        waitFor(() -> played.exists());
        assertArrayEquals(segment, readWav(played));
    }
}
