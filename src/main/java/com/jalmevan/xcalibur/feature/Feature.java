package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Java handle to a native feature source: delivers one feature vector per frame, usually computed
 * from a chain of source features.
 */
public abstract class Feature extends RefObject {

    protected Feature(long proxy) {
        super(proxy);
    }

    /**
     * Gets the dimension of the feature vector.
     */
    public native int getDimN();

    /**
     * Gets the number of frames per second.
     */
    public native float getFramesPerSecond();

    /**
     * Gets the array of immediate source features.
     */
    public native Feature[] getSourceFeatures();

    public native void setName(String name);

    /**
     * Advances to the next frame; false when the source has no frame left.
     */
    public native boolean nextFrame();

    /**
     * Copies the current frame into the given buffer.
     */
    public native void getCurrentFrame(FeatureFrame frame);

    /**
     * Rewinds the feature and its sources.
     */
    public native void reset();

    /**
     * Stores the adaptive state of this feature chain (its profile) into the given properties.
     */
    public native void getProperties(Properties profile);

    /**
     * Restores the adaptive state saved by getProperties.
     */
    public native void setProfile(Properties profile);

    /**
     * True when the feature adapts itself along the finalized tokens of a hypothesis.
     */
    public native boolean doUpdateOnFinalizedTokens();

    /**
     * Adapts the feature along the items from..to of the given hypothesis.
     */
    public native void updateOnFinalizedTokens(Hypo hypo, int from, int to);

    /**
     * Base of the builders of features from descriptions given in the configuration file.
     */
    public static abstract class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String tag, Attributes att, Node parent, Document doc) {
            super(tag, att, parent, doc);
        }
    }
}
