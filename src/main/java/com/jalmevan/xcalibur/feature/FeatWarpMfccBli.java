/*
 * Wraps a native feature built from a source, a melN count, three frequency bounds, an alpha and
 * an edgefmax. The warp alpha can be read and changed after construction, and getLogdet and getW
 * expose further native state. The Descriptor maps attributes onto constructor arguments under
 * different names.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatWarpMfccBli extends Feature {
    protected FeatWarpMfccBli(long nativeObject) {
        super(nativeObject);
    }

    /**
     * Fills alpha with 1.0 and edgefmax with 0.8, the same values the Descriptor uses when warp
     * and edge are absent.
     */
    public FeatWarpMfccBli(Feature srcFea, int melN, double fftfmin, double fftfmax, double aliasfmax) {
        super(FeatWarpMfccBli_(srcFea, melN, fftfmin, fftfmax, aliasfmax, 1.0, 0.8));
    }

    public FeatWarpMfccBli(Feature srcFea, int melN, double fftfmin, double fftfmax, double aliasfmax, double alpha,
            double edgefmax) {
        super(FeatWarpMfccBli_(srcFea, melN, fftfmin, fftfmax, aliasfmax, alpha, edgefmax));
    }

    protected static native long FeatWarpMfccBli_(Feature srcFea, int melN, double fftfmin, double fftfmax,
            double aliasfmax, double alpha, double edgefmax);

    @Override
    public native float getFramesPerSecond();

    /**
     * Current value of warp factor Alpha.
     */
    public native double getWarp();

    /**
     * Replaces the alpha given at construction; getWarp reads back the current value.
     */
    public native void setWarp(double alpha);

    public native double getLogdet();

    public native MatrixFloat getW();

    public static class Descriptor extends Feature.Descriptor {

        public Descriptor(String name, Attributes attributes, Node parentNode, Document doc) {
            super(name, attributes, parentNode, doc);
        }

        /**
         * Attributes map as follows: winFmin to fftfmin, winFmax to fftfmax, fmax to aliasfmax,
         * warp to alpha and edge to edgefmax. winFmax defaults to the fmax just read, so fmax must
         * be read first. For example, fmax 8000 with no winFmax gives fftfmax 8000; with neither
         * set, both are 4000.
         */
        public Object buildObject(Feature srcFea, boolean createObject) throws Throwable {
            String name = getAttribute("name", false);
            int melN = getIntAttribute("melN", 30);
            double fmax = getDoubleAttribute("fmax", 4000.0);
            double winFmin = getDoubleAttribute("winFmin", 0.0);
            double winFmax = getDoubleAttribute("winFmax", fmax);
            double alpha = getDoubleAttribute("warp", 1.0);
            double edge = getDoubleAttribute("edge", 0.8);

            FeatWarpMfccBli newObject;
            newObject = new FeatWarpMfccBli(srcFea, melN, winFmin, winFmax, fmax, alpha, edge);
            if (name != null)
                newObject.setName(name);
            if (createObject)
                setObject(newObject);
            buildNodes(newObject, createObject);
            return newObject;
        }
        @Override
        public final Class getType() {
            return FeatWarpMfccBli.class;
        }
    }
}
