/*
 * Wraps a native feature built from one source feature, a block length and an optional scale.
 * Dimension, frame rate, sources and frame stepping are all answered natively. The Descriptor
 * reads blockLength and scale with defaults and always calls the three-argument constructor.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatVoice extends Feature {
    protected FeatVoice(long nativeObject) {
        super(nativeObject);
    }

    /**
     * This form reaches the native overload without scale. The Descriptor never uses it, because
     * it always supplies a scale value, even the default.
     */
    public FeatVoice(Feature srcFea, int blockLength) {
        super(FeatVoice_(srcFea, blockLength));
    }

    public FeatVoice(Feature srcFea, int blockLength, double scale) {
        super(FeatVoice_(srcFea, blockLength, scale));
    }

    private static native long FeatVoice_(Feature srcFea, int blockLength);

    private static native long FeatVoice_(Feature srcFea, int blockLength, double scale);

    @Override
    public native int getDimN();

    @Override
    public native float getFramesPerSecond();

    @Override
    public native Feature[] getSourceFeatures();

    @Override
    public native boolean nextFrame();

    public static class Descriptor extends Feature.Descriptor {

        public Descriptor(String name, Attributes attributes, Node parentNode, Document doc) {
            super(name, attributes, parentNode, doc);
        }

        public Object buildObject(Feature srcFea, boolean createObject) throws Throwable {
            String name = getAttribute("name", false);
            // Defaults are blockLength -1 and scale 12.32; both go to the native factory
            // unchanged.
            int blockLength = getIntAttribute("blockLength", -1);
            double scale = getDoubleAttribute("scale", 12.32);
            FeatVoice newObject = new FeatVoice(srcFea, blockLength, scale);
            if (name != null)
                newObject.setName(name);
            if (createObject)
                setObject(newObject);
            buildNodes(newObject, createObject);
            return newObject;
        }

        @Override
        public final Class getType() {
            return FeatVoice.class;
        }

    }
}
