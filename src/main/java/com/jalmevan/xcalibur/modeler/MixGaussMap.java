package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Java handle to a native map of Gaussian mixture models.
 */
public abstract class MixGaussMap extends ModelerFeature {

    protected MixGaussMap(long proxy) {
        super(proxy);
    }

    /**
     * Lets the selector choose the Gaussians that are scored for each frame.
     */
    public native void attachGaussSelector(GaussSelector selector);

    /**
     * The score given to the Gaussians that are not scored exactly.
     */
    public native void setBackOffScore(float score);

    public native void setAccuQuantBitN(int bitN);

    public native void setShallAccuVars(boolean shallAccuVars);

    /**
     * Base of the builders of Gaussian mixture maps from descriptions given in the configuration
     * file.
     */
    public static abstract class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String tag, Attributes attrs, Node parent, Document doc) {
            super(tag, attrs, parent, doc);
        }
    }
}
