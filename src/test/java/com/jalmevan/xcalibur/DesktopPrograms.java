package com.jalmevan.xcalibur;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

/**
 * What the desktop program tests share: the shipped configuration (with its profile folder in a temporary
 * one), WAV files for the stand-in recorder and player, and finding and driving Swing components.
 */
public class DesktopPrograms {

    public static final int RATE = 16000;

    /**
     * Points JSAPI at copies of the shipped speech.properties (dir as the user's home) and XCalibur.xml (with
     * its profile folder in dir).
     */
    public static void useShippedConfiguration(File dir) throws IOException {
        String xml = new String(Files.readAllBytes(new File("src/main/xcalibur/XCalibur.xml").toPath()),
                StandardCharsets.UTF_8);
        File config = new File(dir, "XCalibur.xml");
        Files.write(config.toPath(), xml.replace("profileDbName=\"profiles\"",
                "profileDbName=\"" + new File(dir, "profiles").getAbsolutePath() + "\"").getBytes(StandardCharsets.UTF_8));
        System.setProperty("xcalibur.config", config.getAbsolutePath());
        Files.copy(new File("src/main/xcalibur/speech.properties").toPath(), new File(dir, "speech.properties").toPath());
        System.setProperty("user.home", dir.getAbsolutePath());
    }

    /** 0.4 s of silence, 1 s of a 440 Hz tone ("speech"), 1 s of silence. */
    public static short[] speech() {
        short[] s = new short[RATE * 24 / 10];
        for (int i = 0; i < RATE; i++) {
            s[RATE * 4 / 10 + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return s;
    }

    public static File writeWav(File file, short[] samples) throws IOException {
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(samples);
        AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    public static short[] readWav(File file) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            byte[] data = in.readAllBytes();
            short[] s = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
            return s;
        }
    }

    public static void waitFor(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    public static Frame frame(String title) throws InterruptedException {
        Frame[] found = new Frame[1];
        waitFor("window " + title, 20000, () -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && title.equals(f.getTitle())) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** A private field of the program, for reading the engine state its controls change. */
    public static Object field(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // the superclass may declare it
            }
        }
        throw new NoSuchFieldException(name);
    }
}
