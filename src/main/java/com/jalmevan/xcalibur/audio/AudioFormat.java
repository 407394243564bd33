/*
 * Serializable description of an audio format: encoding, sample rate, sample size, channel count,
 * frame size and frame rate, set once by the constructor. matches compares two formats field by
 * field, and getFormatString maps a few mono layouts to short names. Encodings are shared
 * instances kept in a registry keyed by name, so they can be compared by identity.
 */
package com.jalmevan.xcalibur.audio;

import java.io.Serializable;
import java.util.Hashtable;

public class AudioFormat implements Serializable {

    /**
     * Held as a double, so a rate of -1 here compares equal to the -1.0 literal that matches
     * treats as a wildcard.
     */
    public static final double FREE_RATE = -1f;
    protected Encoding encoding;
    protected double sampleRate;
    protected int sampleSizeInBits;
    protected int channels;
    protected int frameSizeInBits;
    protected double frameRate;

    public AudioFormat(Encoding encoding, double sampleRate, int sampleSizeInBits,
                       int channels, int frameSizeInBits, double frameRate) {

        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
        this.frameSizeInBits = frameSizeInBits;
        this.frameRate = frameRate;
    }

    public int getChannels() {
        return channels;
    }

    public Encoding getEncoding() {
        return encoding;
    }

    /**
     * Only mono formats get a name; for example, 1 channel of 16-bit SIGNED_LITTLE_ENDIAN gives
     * "lsb", while any stereo format, or mono PCM_SIGNED, falls through and throws.
     */
    public String getFormatString() {
        // Encodings are compared with ==, which relies on the registry and readResolve keeping one
        // instance per name.
        if (getChannels() == 1 && getEncoding() == Encoding.ALAW) {
            return "alaw";
        } else if (getChannels() == 1 && getEncoding() == Encoding.ULAW) {
            return "ulaw";
        } else if (getChannels() == 1 && getEncoding() == Encoding.PCM_UNSIGNED && getSampleSizeInBits() == 8) {
            return "lin";
        } else if (getChannels() == 1 && getEncoding() == Encoding.SIGNED_LITTLE_ENDIAN && getSampleSizeInBits() == 16) {
            return "lsb";
        } else if (getChannels() == 1 && getEncoding() == Encoding.SIGNED_BIG_ENDIAN && getSampleSizeInBits() == 16) {
            return "msb";
        } else {
            throw new IllegalArgumentException("no format string defined for this format");
        }
    }

    public double getFrameRate() {
        return frameRate;
    }

    public int getFrameSizeInBits() {
        return frameSizeInBits;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public int getSampleSizeInBits() {
        return sampleSizeInBits;
    }

    /**
     * Not symmetric: only the argument's sample rate and frame rate may be -1.0 as wildcards. If
     * this format is 16000 Hz and the argument says -1.0, the rates match, but the reverse call
     * does not. The encoding, sample size, channels and frame size must be equal exactly.
     */
    public boolean matches(AudioFormat format) {

        return format.getEncoding().equals(getEncoding())
                && (format.getSampleRate() == -1.0 || format.getSampleRate() == getSampleRate())
                && format.getSampleSizeInBits() == getSampleSizeInBits()
                && format.getChannels() == getChannels()
                && format.getFrameSizeInBits() == getFrameSizeInBits()
                && (format.getFrameRate() == -1.0 || format.getFrameRate() == getFrameRate());
    }

    public String toString() {
        return getEncoding() + ", "
                + sampleRate + " Hz, "
                + sampleSizeInBits + " bit, "
                + (channels == 2 ? "stereo, " : "mono, ")
                + "audio data";
    }

    /**
     * Named encoding type. The constants below and any subclass instances register themselves by
     * name, so lookups and identity checks resolve to one shared object per name.
     */
    public static class Encoding implements Serializable {

        public static final Encoding PCM_SIGNED = new Encoding("pcm_signed");
        public static final Encoding PCM_UNSIGNED = new Encoding("pcm_unsigned");
        public static final Encoding SIGNED_LITTLE_ENDIAN = new Encoding("pcm_signed_little_endian");
        public static final Encoding SIGNED_BIG_ENDIAN = new Encoding("pcm_signed_big_endian");
        public static final Encoding PCM_UNSIGNED_LITTLE_ENDIAN = new Encoding("pcm_unsigned_little_endian");
        public static final Encoding PCM_UNSIGNED_BIG_ENDIAN = new Encoding("pcm_unsigned_big_endian");
        public static final Encoding ULAW = new Encoding("ulaw");
        public static final Encoding ALAW = new Encoding("alaw");
        /**
         * Has no initializer and is created on first use, because the constants above are
         * constructed first, in declaration order, and must be able to register into it.
         */
        private static Hashtable existingEncodings_;
        private String name;

        protected Encoding(String name) {
            this.name = name;

            synchronized (Encoding.class) {
                if (existingEncodings_ == null) {
                    existingEncodings_ = new Hashtable();
                }
                // An unnamed encoding is not registered, since a Hashtable cannot hold a null key.
                if (name != null) {
                    existingEncodings_.put(this.name, this);
                }
            }
        }

        /**
         * After deserialization, returns the already registered instance with the same name, so ==
         * comparisons against the constants keep working. An unknown name registers the new object
         * instead.
         */
        protected Object readResolve() {
            synchronized (Encoding.class) {
                if (existingEncodings_ == null) {
                    existingEncodings_ = new Hashtable();
                }
                Encoding e = (Encoding) existingEncodings_.get(name);
                if (e != null) {
                    return e;
                }

                existingEncodings_.put(name, this);
                return this;
            }
        }

        public String toString() {
            return name;
        }
    }
}
