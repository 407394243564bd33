/*
 * Wraps a native feature made from a single source feature, with dimension, sources and frame rate
 * answered natively. The Descriptor reads only an optional name, then builds, names, optionally
 * registers the object and builds its child nodes.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatWienerFilter extends Feature {
    
    protected FeatWienerFilter(long nativeObject)
    {
        super(nativeObject);
    }
    
    /**
     * Public and static, so it can be called apart from the constructor; the long it returns is
     * then held by no FeatWienerFilter.
     */
    public static native long FeatWienerFilter_(Feature srcFea);
    
    public native int getDimN();
    public native Feature[] getSourceFeatures();
    public native float getFramesPerSecond();

    public FeatWienerFilter(Feature srcFea) {
        super(FeatWienerFilter_(srcFea));
    }
    
    public static class Descriptor extends Feature.Descriptor
    {

        public Descriptor(String name, Attributes attributes, Node parentNode,
                Document doc) {
            super(name,attributes,parentNode,doc);
        }
        
        /**
         * No attributes other than name affect construction.
         */
        public Object buildObject(Feature srcFea, boolean createObject) throws Throwable
        {
            String name = getAttribute("name",false);
            FeatWienerFilter newObject = new FeatWienerFilter(srcFea);
            if (name != null) newObject.setName(name);
            if (createObject) setObject(newObject);
            buildNodes(newObject,createObject);
            return newObject;
        }
        
        @Override
        public final Class getType() {
            return FeatWienerFilter.class;
        }
        
    }
}
