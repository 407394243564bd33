/*
 * Creates a native threshold detector from six numeric parameters, whose handle goes to the
 * superclass. The nested Descriptor reads each parameter from an XML attribute and falls back to a
 * fixed default when the attribute is absent. Both build paths register the detector when global
 * is set and then build child nodes; only one of them applies a Properties object.
 */
package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.audio.IVoiceActivityDetector;

/**
 * A threshold based voice activity detector.
 */
public class VoiceActivityDetectorThresh extends IVoiceActivityDetector {

    public static native
            long VoiceActivityDetectorThresh_(float sensitivity, float threshold, int attackT, int delayT, int timeout, int chunkT);

    /**
     * The six values are passed unchanged to the native factory; nothing is checked on the Java
     * side.
     */
    public VoiceActivityDetectorThresh(float sensitivity, float threshold, int attackT, int delayT, int timeout, int chunkT) {
        super(VoiceActivityDetectorThresh_(sensitivity, threshold, attackT, delayT, timeout, chunkT));

    }

    protected VoiceActivityDetectorThresh(long ptr) {
        super(ptr);
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String qName, Attributes attrs, Node pnode, Document doc) {
            super(qName, attrs, pnode, doc);
        }

        /**
         * Absent attributes take their defaults, so an element with no attributes gives
         * sensitivity 0.5, threshold 0.18, attackT 1000, delayT 1000, timeout 600 and chunkT 200.
         */
        public Object buildObject(Properties properties, boolean global) throws Throwable {
            float sensitivity = getFloatAttribute("sensitivity", 0.5f);
            float threshold = getFloatAttribute("threshold", 0.18f);
            int attackT = getIntAttribute("attackT", 1000);
            int delayT = getIntAttribute("delayT", 1000);
            int timeout = getIntAttribute("timeout", 600);
            int chunkT = getIntAttribute("chunkT", 200);

            VoiceActivityDetectorThresh vad =
                    new VoiceActivityDetectorThresh(sensitivity, threshold,
                    attackT, delayT, timeout, chunkT);

            // Properties are applied before the object is registered or its child nodes are built.
            vad.setProperties(properties);
            if (global) {
                setObject(vad);
            }
            // Children are built after global registration, with the detector as their container.
            buildNodes(vad, global);
            return vad;
        }

        /**
         * Uses the same attributes and defaults as the overload above, but sets no properties.
         */
        public Object buildObject(boolean global) throws Throwable {
            float sensitivity = getFloatAttribute("sensitivity", 0.5f);
            float threshold = getFloatAttribute("threshold", 0.18f);
            int attackT = getIntAttribute("attackT", 1000);
            int delayT = getIntAttribute("delayT", 1000);
            int timeout = getIntAttribute("timeout", 600);
            int chunkT = getIntAttribute("chunkT", 200);

            VoiceActivityDetectorThresh vad =
                    new VoiceActivityDetectorThresh(sensitivity, threshold,
                    attackT, delayT, timeout, chunkT);

            if (global) {
                setObject(vad);
            }
            buildNodes(vad, global);
            return vad;
        }

        @Override
        public Class getType() {
            return VoiceActivityDetectorThresh.class;
        }
    }
}
