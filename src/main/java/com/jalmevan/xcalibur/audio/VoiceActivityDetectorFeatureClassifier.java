/*
 * Builds a native voice activity detector from a feature layer, a feature modeler, a speech model
 * name and, optionally, a nested detector. Each constructor hands the handle returned by a native
 * factory to the superclass. Saving and loading are done natively. The nested Descriptor creates
 * the detector from XML attributes, applies optional properties, then configures its segmenter's
 * percentile, sensitivity, windowing, batching, padding and timeout.
 */
package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.modeler.ModelerFeature;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.audio.IVoiceActivityDetector;

/**
 * Use a feature layer and an acoustic model to
 * perform voice activity detection on incoming audio.
 */
public class VoiceActivityDetectorFeatureClassifier extends VoiceActivityDetectorStreamFramework {

    /**
     * Adopts an existing native handle instead of building a new detector.
     */
    protected VoiceActivityDetectorFeatureClassifier(long ptr) {
        super(ptr);
    }

    /**
     * Uses the three-argument native factory, which takes no nested detector.
     */
    public VoiceActivityDetectorFeatureClassifier(Feature f, ModelerFeature m, String speech_model) {
        super(VoiceActivityDetectorFeatureClassifier_(f, m, speech_model));
    }

    public VoiceActivityDetectorFeatureClassifier(Feature f, ModelerFeature m,
            String speech_model, IVoiceActivityDetector nested) {
        // The nested detector goes to the native factory along with the feature layer, modeler and
        // speech model name.
        super(VoiceActivityDetectorFeatureClassifier_(f, m, speech_model, nested));
    }
    /************* Native Methods appear below this line **********/

    private static native
            long VoiceActivityDetectorFeatureClassifier_(Feature f, ModelerFeature m,
            String speech_model);

    private static native
            long VoiceActivityDetectorFeatureClassifier_(Feature f, ModelerFeature m,
            String speech_model, IVoiceActivityDetector nested);

    /**
     * Native counterpart of saveObject, rebuilding a detector from the stream.
     */
    public static native VoiceActivityDetectorFeatureClassifier loadObject(ObjectInputStream in);

    @Override
    public native void saveObject(ObjectOutputStream out);

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        private static final long serialVersionUID = 1L;

        public Descriptor(String qName, Attributes attrs, Node pnode, Document doc) {
            super(qName, attrs, pnode, doc);
        }

        /**
         * The detector is built and given its properties before the segmenter is configured, so
         * the attribute values below are the last ones written to the segmenter.
         */
        public Object buildObject(Feature f, ModelerFeature m, IVoiceActivityDetector nested,
                Properties p, boolean global) {
            String speech_model = getAttribute("speechModel", true);
            VoiceActivityDetectorFeatureClassifier vad =
                    new VoiceActivityDetectorFeatureClassifier(f, m, speech_model, nested);
            // A null properties object is skipped rather than passed on.
            if (p != null) {
                vad.setProperties(p);
            }

            // The cast requires that the segmenter is an AudioStreamSegmenterFeatureClassifier;
            // any other segmenter type throws ClassCastException here.
            AudioStreamSegmenterFeatureClassifier seg =
                    (AudioStreamSegmenterFeatureClassifier) vad.getSegmenter();

            seg.setPercentile(getFloatAttribute("percentile"));
            // Sensitivity is the complement of the attribute, so a percentileLikelihood of 0.2
            // gives a sensitivity of 0.8.
            seg.setSensitivity(1.0f - getFloatAttribute("percentileLikelihood"));

            seg.setWindowFrameN(getIntAttribute("windowFrameN"));
            seg.setBatchSize(getIntAttribute("batchSize"));

            seg.setPaddingMs(getIntAttribute("paddingMs"));
            seg.setTimeout(getIntAttribute("timeoutMs"));

            // Only global builds register the detector with the descriptor.
            if (global) {
                setObject(vad);
            }

            return vad;
        }

        @Override
        public Class getType() {
            return VoiceActivityDetectorFeatureClassifier.class;
        }
    }
}
