/*
 * Wraps a native object built from one source feature and optional initial mean and isd vectors,
 * and exposes getters and setters for mean, isd, alpha, doVN and updateN, plus update, clear and
 * zeroMeanUnitVar calls. All of those calls are synchronized on the instance. The dimension,
 * source and frame-rate queries are not synchronized. The nested Descriptor reads attributes from
 * a document node, builds the object from the source alone, applies the attribute values through
 * the setters, then registers it and builds its child nodes.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatNorm extends Feature {
    /**
     * Wraps a native handle that already exists; the public constructors instead get a new handle
     * from the matching FeatNorm_ overload.
     */
    protected FeatNorm(long nativeObject) {
        super(nativeObject);
    }

    public FeatNorm(Feature srcFea) {
        super(FeatNorm_(srcFea));
    }

    /**
     * The overloads pass progressively more initial state to the native factory: source only, then
     * a mean, then a mean and an isd.
     */
    public FeatNorm(Feature srcFea, VectorFloat mean) {
        super(FeatNorm_(srcFea, mean));
    }

    public FeatNorm(Feature srcFea, VectorFloat mean, VectorFloat isd) {
        super(FeatNorm_(srcFea, mean, isd));
    }

    public static native long FeatNorm_(Feature srcFea);

    public static native long FeatNorm_(Feature srcFea, VectorFloat mean);

    public static native long FeatNorm_(Feature srcFea, VectorFloat mean, VectorFloat isd);

    @Override
    public native int getDimN();

    @Override
    public native Feature[] getSourceFeatures();

    @Override
    public native float getFramesPerSecond();

    public synchronized native VectorFloat getMean();

    public synchronized native void setMean(VectorFloat mean);

    public synchronized native VectorFloat getIsd();

    /**
     * There is no setter for isd alone; it is always replaced together with the mean.
     */
    public synchronized native void setMeanIsd(VectorFloat mean, VectorFloat isd);

    public synchronized native double getAlpha();

    public synchronized native void setAlpha(double alpha);

    public synchronized native boolean getDoVN();

    public synchronized native void setDoVN(boolean flag);

    public synchronized native int getUpdateN();

    public synchronized native void setUpdateN(int updateN);

    public synchronized native void update();

    public synchronized native void clear();

    public synchronized native void zeroMeanUnitVar();

    public static class Descriptor extends Feature.Descriptor {
        public Descriptor(String name, Attributes attributes, Node parentNode, Document doc) {
            super(name, attributes, parentNode, doc);
        }
        @Override
        public final Class getType() {
            return FeatNorm.class;
        }

        /**
         * Defaults when an attribute is absent are doVN false, updateN 0 and alpha 0.5. Mean and
         * isd are never read from attributes, so this path always uses the source-only
         * constructor. setObject runs only when createObject is true, but buildNodes always runs
         * with the same flag.
         */
        public Object buildObject(Feature srcFea, boolean createObject) throws Throwable {
            String name = getAttribute("name", false);
            boolean doVN = getBooleanAttribute("doVN", false);
            int updateN = getIntAttribute("updateN", 0);
            double alpha = getDoubleAttribute("alpha", 0.5);
            FeatNorm newObject = new FeatNorm(srcFea);
            if (name != null)
                newObject.setName(name);
            newObject.setDoVN(doVN);
            newObject.setUpdateN(updateN);
            newObject.setAlpha(alpha);
            if (createObject)
                setObject(newObject);
            buildNodes(newObject, createObject);
            return newObject;
        }
    }
}
