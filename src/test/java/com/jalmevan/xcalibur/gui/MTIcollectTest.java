/*
 * Runs the prompted collection program end to end, with the recorder reading from a WAV file and
 * the player writing to one, both set through system properties. The test steps through the first
 * prompt with Record and Stop, then checks the saved utterance, what was played and the prompt
 * that follows. It then goes back to draw that utterance and play a marked part of it.
 */
package com.jalmevan.xcalibur.gui;

import static com.jalmevan.xcalibur.DesktopPrograms.readWav;
import static com.jalmevan.xcalibur.DesktopPrograms.speech;
import static com.jalmevan.xcalibur.DesktopPrograms.writeWav;
import static com.jalmevan.xcalibur.gui.SwingDriver.click;
import static com.jalmevan.xcalibur.gui.SwingDriver.find;
import static com.jalmevan.xcalibur.gui.SwingDriver.onEdt;
import static com.jalmevan.xcalibur.gui.SwingDriver.waitFor;
import static com.jalmevan.xcalibur.gui.SwingDriver.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Prompted collection: the prompts of a .trs file show, Record and Stop save what the recorder
 * heard to the utterance's file and play it back, then the next prompt shows; with -showWave the saved
 * utterance is drawn and a marked part of it plays.
 */
public class MTIcollectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsEachPromptPlaysItBackAndShowsItsWave() throws Exception {
        short[] input = speech();
        System.setProperty("xcalibur.recorder.input", writeWav(tmp.newFile("in.wav"), input).getPath());
        File played = new File(tmp.getRoot(), "played.wav");
        System.setProperty("xcalibur.player.output", played.getPath());
        File trs = tmp.newFile("prompts.trs");
        // The prompt file holds a comment line and two entries, and the first prompt shown must be
        // "first prompt", so the comment line is not shown as a prompt.
        Files.write(trs.toPath(), "# prompts\n1 utt1.wav \"first prompt\"\n2 utt2.wav \"second prompt\"\n".getBytes());
        File recordings = new File(tmp.getRoot(), "rec");

        MTIcollect.main(new String[] { "-trs", trs.getPath(), "-recordingDir", recordings.getPath(), "-showWave" });
        Frame frame = window(Frame.class, w -> "MTI Data Collection".equals(w.getTitle()));
        JTextArea prompt = find(frame, JTextArea.class, t -> true);
        assertEquals("first prompt", prompt.getText());

        JButton record = find(frame, JButton.class, b -> "Record".equals(b.getText()));
        onEdt(() -> record.doClick());
        // Record and Stop are the same button; the 800 ms between the clicks is how long the
        // recorder runs.
        Thread.sleep(800);
        onEdt(() -> record.doClick()); // Stop
        waitFor(() -> "second prompt".equals(prompt.getText()));

        short[] utterance = readWav(new File(recordings, "utt1.wav"));
        // 16000 * 7 / 10 is 11200 samples, which is below what 800 ms would hold at 16000 samples
        // a second, so the check leaves slack for start-up delay.
        assertTrue("samples recorded: " + utterance.length, utterance.length >= 16000 * 7 / 10);
        // The saved utterance must be an exact prefix of the input, so recording starts at the
        // input's first sample and drops nothing.
        assertArrayEquals(Arrays.copyOf(input, utterance.length), utterance);
        // Stop plays back the whole saved utterance.
        assertArrayEquals(utterance, readWav(played));

        // Going back to the first prompt, whose utterance now exists, shows its wave panel.
        click(frame, "Previous");
        AudioPanel[] panel = new AudioPanel[1];
        // A one-element array lets the lambda store the panel, and waitFor retries until the panel
        // is present.
        waitFor(() -> (panel[0] = find(frame, AudioPanel.class, p -> true)) != null);
        assertEquals(utterance.length, panel[0].getAdcSampleNum());
        BufferedImage image = new BufferedImage(panel[0].getWidth(), panel[0].getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> panel[0].paint(image.getGraphics()));
        Set<Integer> colours = new HashSet<Integer>();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                colours.add(image.getRGB(x, y));
            }
        }
        // Painting into an off-screen image and finding more than one colour shows something was
        // drawn over the background.
        assertTrue("the waveform is drawn", colours.size() > 1);

        // The earlier playback file is deleted so that waitFor on exists sees only the playback of
        // the marks.
        played.delete();
        onEdt(() -> {
            // Marks 6000 to 9000 must play the 3000 samples of copyOfRange(6000, 9000), with the
            // end mark excluded.
            panel[0].setMarks(6000, 9000);
            panel[0].getPlayAction().actionPerformed(null);
        });
        waitFor(() -> played.exists());
        assertArrayEquals(Arrays.copyOfRange(utterance, 6000, 9000), readWav(played));
    }
}
