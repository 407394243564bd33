package com.jalmevan.xcalibur;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * What the desktop program tests share beside gui.SwingDriver: "speech" and WAV files for the stand-in
 * recorder and player, and the programs' private fields that hold the engine objects.
 */
public class DesktopPrograms {

    public static final int RATE = 16000;

    /** 0.4 s of silence, 1 s of a 440 Hz tone ("speech"), 1 s of silence. */
    public static short[] speech() {
        short[] s = new short[RATE * 24 / 10];
        for (int i = 0; i < RATE; i++) {
            s[RATE * 4 / 10 + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return s;
    }

    /** The samples after seconds of silence: speech that comes once the program is set up, as the
     * recognizer listens from its start. */
    public static short[] after(int seconds, short[] samples) {
        short[] s = new short[RATE * seconds + samples.length];
        System.arraycopy(samples, 0, s, RATE * seconds, samples.length);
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
