/*
 * Wraps a native per-frame feature built from a FeatAdc source and a look-ahead length. Unlike its
 * sibling feature classes, it keeps its source in a Java field and answers getSourceFeatures and
 * getDimN in Java rather than natively. The Descriptor reads lookAheadT (default 80),
 * correlationThreshold (default 0) and shallEmitPitchPlusNormCrossCorr (default false). It applies
 * the last two through setters after construction, before naming and registering the object.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatPitch extends Feature {

    // The source feature is kept on the Java side
    private Feature[] srcFeatures_ = new Feature[1];

    protected FeatPitch(long nativeObject) {
        super(nativeObject);
    }

    public FeatPitch(FeatAdc srcFea, int lookAheadT) {
        super(FeatPitch_(srcFea, lookAheadT));
        srcFeatures_[0] = srcFea;
    }

    /**
     * Returns a fixed 1 without querying the native object.
     */
    public int getDimN() {
        return 1;
    }

    private static native long FeatPitch_(FeatAdc srcFea, int lookAheadT);

    /**
     * Returns the internal array itself, so a caller writing into it changes what later calls
     * return.
     */
    public Feature[] getSourceFeatures() {
        return srcFeatures_;
    }

    public native float getFramesPerSecond();

    public native boolean nextFrame();

    public native void setCorrelationThreshold(float th);

    public native void setShallEmitPitchPlusNormCrossCorr(boolean b);

    public static class Descriptor extends Feature.Descriptor {

        public Descriptor(String name, Attributes attributes, Node parentNode, Document doc) {
            super(name, attributes, parentNode, doc);
        }

        public Object buildObject(FeatAdc srcFea, boolean createObject) throws Throwable {
            String name = getAttribute("name", false);
            int lookAheadT = getIntAttribute("lookAheadT", 80);
            float th = getFloatAttribute("correlationThreshold", 0);
            boolean b = getBooleanAttribute("shallEmitPitchPlusNormCrossCorr", false);
            FeatPitch newObject = new FeatPitch(srcFea, lookAheadT);
            newObject.setCorrelationThreshold(th);
            newObject.setShallEmitPitchPlusNormCrossCorr(b);
            if (name != null)
                newObject.setName(name);
            if (createObject)
                setObject(newObject);
            buildNodes(newObject, createObject);
            return newObject;
        }

        @Override
        public final Class getType() {
            return FeatPitch.class;
        }

    }
}
