/*
 * Wraps a native voice activity detector that opens speech segments from a wake-word detector,
 * optionally paired with a second detector for the front edge of speech. The object is created and
 * held on the native side and can be saved to or loaded from an object stream. Its XML descriptor
 * builds the detector, applies any given properties, and then sets five millisecond timings on the
 * segmenter it exposes.
 */
package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.audio.VoiceActivityDetectorStreamFramework;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.audio.IVoiceActivityDetector;

public class VoiceActivityDetectorWakeWord extends VoiceActivityDetectorStreamFramework {
    protected VoiceActivityDetectorWakeWord(long cOA) {
        super(cOA);
    }

    /**
     * Each public constructor asks the matching native factory for a new object and wraps the
     * handle it returns through the protected constructor.
     */
    public VoiceActivityDetectorWakeWord(IWakeWordDetector detector) {
        this(VoiceActivityDetectorWakeWord_(detector));
    }

    public VoiceActivityDetectorWakeWord(IWakeWordDetector detector, IVoiceActivityDetector frontEdgeVad) {
        this(VoiceActivityDetectorWakeWord_(detector, frontEdgeVad));
    }

    private static native long VoiceActivityDetectorWakeWord_(IWakeWordDetector detector);

    private static native long VoiceActivityDetectorWakeWord_(IWakeWordDetector detector,
                                          IVoiceActivityDetector frontEdgeVad);

    public static native VoiceActivityDetectorWakeWord loadObject(ObjectInputStream objectStream);

    public native void saveObject(ObjectOutputStream objectStream);

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        private static final long serialVersionUID = 1L;

        public Descriptor(String name, Attributes atts, Node prev, Document doc) {
            super(name, atts, prev, doc);
        }

        public Object buildObject(IWakeWordDetector detector,
                                  IVoiceActivityDetector frontEdgeVad, // may be null
                                  Properties props, // may be null
                                  boolean keepObject) {

            // The two-argument native factory is always used here, so a null frontEdgeVad reaches
            // native code as null.
            VoiceActivityDetectorWakeWord vad = new VoiceActivityDetectorWakeWord(detector, frontEdgeVad);
            if (props != null) {
                vad.setProperties(props);
            }

            // The cast requires the native segmenter to be an AudioStreamSegmenterWakeWord; any
            // other segmenter type throws ClassCastException.
            AudioStreamSegmenterWakeWord segmenter = (AudioStreamSegmenterWakeWord) vad.getSegmenter();
            // Each timing is read with no default, and the XML attribute "discardAudioMs" feeds
            // setDiscardMs.
            segmenter.setDecodeMs(getIntAttribute("decodeMs"));
            segmenter.setAttackMs(getIntAttribute("attackMs"));
            segmenter.setWakeDurationMs(getIntAttribute("wakeDurationMs"));
            segmenter.setWarmupWakeWordDetectorMs((getIntAttribute("warmupWakeWordDetectorMs")));
            segmenter.setDiscardMs(getIntAttribute("discardAudioMs"));

            // The detector is registered only when keepObject is true, and it is returned either
            // way.
            if (keepObject) {
                setObject(vad);
            }
            return vad;
        }

        @Override
        public Class<?> getType() {
            return VoiceActivityDetectorWakeWord.class;
        }
    }
}
