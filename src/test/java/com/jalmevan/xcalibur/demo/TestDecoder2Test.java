/*
 * Runs TestDecoder2 with a Japanese locale against an input of two identical speech segments and a
 * recognizer script holding the line "good morning". The shared setup writes the input WAV and the
 * script and sets their system properties before main runs. The tests watch the dictation button's
 * text switch to "turn dictation off" and the note pad fill with the dictated words; with -adcPath
 * they also check the saved .trs line and that playback matches the saved samples.
 */
package com.jalmevan.xcalibur.demo;

import static com.jalmevan.xcalibur.DesktopPrograms.after;
import static com.jalmevan.xcalibur.DesktopPrograms.readWav;
import static com.jalmevan.xcalibur.DesktopPrograms.speech;
import static com.jalmevan.xcalibur.DesktopPrograms.writeWav;
import static com.jalmevan.xcalibur.gui.SwingDriver.configure;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.waitFor;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalmevan.xcalibur.gui.DictationPane;

/**
 * Decoding with command grammars: the program starts listening with only "turn dictation on" enabled;
 * the first speech segment is heard as that command and switches dictation on, and the second is dictation
 * (the script's line), shown in the note pad.
 */
public class TestDecoder2Test {
    /**
     * Fresh folder per test for the input, script, played WAV and saved audio.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandSwitchesDictationOnAndDictationShows() throws Exception {
        speakCommandThenGoodMorning();

        // main is called on the test thread and returns once the window is up; the frame is then
        // matched by its title.
        TestDecoder2.main(new String[] { "-language", "ja", "-country", "JP" });
        Frame frame = window(Frame.class, w -> "JSAPI 1.0 Example Application".equals(w.getTitle()));
        JButton dictation = find(frame, JButton.class, b -> b.getText().startsWith("turn dictation"));
        DictationPane notePad = find(frame, DictationPane.class, p -> true);
        // The button's text changing to "turn dictation off" means the first segment was taken as
        // the command.
        waitFor(() -> "turn dictation off".equals(dictation.getText()));
        // The command is not written into the note pad, which stays empty until the second segment
        // is dictated.
        assertEquals("", notePad.getText().trim());
        waitFor(() -> notePad.getText().contains("good morning"));
    }

    @Test
    public void withAdcPathTheDictationIsSavedAndPlayed() throws Exception {
        speakCommandThenGoodMorning();
        File played = new File(tmp.getRoot(), "played.wav");
        System.setProperty("xcalibur.player.output", played.getPath());
        File adc = tmp.newFolder("adc");
        // Frames already open are remembered so the frame found below is the one this call opens.
        List<Frame> open = Arrays.asList(Frame.getFrames());

        TestDecoder2.main(new String[] { "-language", "ja", "-country", "JP", "-adcPath", adc.getPath() });
        Frame frame = window(Frame.class, w -> "JSAPI 1.0 Example Application".equals(w.getTitle()) && !open.contains(w));
        DictationPane notePad = find(frame, DictationPane.class, p -> true);
        // The first saved segment is named "unk.1", and its transcript line goes to "unk.1.trs".
        File trs = new File(adc, "unk.1.trs");
        waitFor(() -> notePad.getText().contains("good morning") && trs.exists());
        // The .trs file is EUC-JP text: the name, the segment's path and the dictated words in
        // quotes with a trailing space.
        assertEquals("unk " + adc.getPath() + "/unk.1 \"good morning \"\n",
                new String(Files.readAllBytes(trs.toPath()), Charset.forName("EUC_JP")));
        waitFor(() -> played.exists());
        // The saved segment has no header and two bytes per sample, so its byte length is twice
        // the played sample count.
        assertEquals(new File(adc, "unk.1").length(), 2 * readWav(played).length);
    }

    /** Configures the engine to hear two speech segments, the second one dictated as "good morning". */
    private void speakCommandThenGoodMorning() throws Exception {
        configure(tmp.getRoot());
        short[] once = speech();
        // The speech is copied twice, back to back, giving the command segment and then the
        // dictated one.
        short[] twice = new short[2 * once.length];
        System.arraycopy(once, 0, twice, 0, once.length);
        System.arraycopy(once, 0, twice, once.length, once.length);
        System.setProperty("xcalibur.recorder.input", writeWav(tmp.newFile("in.wav"), after(5, twice)).getPath());
        File script = tmp.newFile("script.txt");
        Files.write(script.toPath(), "good morning\n".getBytes());
        // The recognizer takes its dictation text from this file; its one line is what the
        // dictated segment turns into.
        System.setProperty("xcalibur.recognizer.script", script.getPath());
    }
}
