/*
 * Builds a native feature from one source feature and a from/to dimension pair. Dimension count,
 * sources and frame rate are all answered natively. The Descriptor reads fromDim and toDim plus an
 * optional name, then creates, names, optionally registers the object and builds child nodes.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatSelectDimension extends Feature {
    
    protected FeatSelectDimension(long nativeObject)
    {
        super(nativeObject);
    }

    public native int getDimN();

    public native Feature[] getSourceFeatures();
    
    public native float getFramesPerSecond();
    
    public FeatSelectDimension(Feature source, int fromDimension, int toDimension)
    {
        super(FeatSelectDimension_(source,fromDimension,toDimension));
    }

    protected static native long FeatSelectDimension_(Feature source, int fromDimension, int toDimension);


    public static class Descriptor extends Feature.Descriptor
    {
        private static final long serialVersionUID = 1L;

        public Descriptor(String name, Attributes attributes, Node parentNode,
                Document doc) {
            super(name, attributes, parentNode, doc);
        }

        public Object buildObject(Feature source, boolean createObject) throws Throwable
        {
            String name = getAttribute("name", false);
            // Unlike the other attributes, fromDim and toDim are read with the overload that takes
            // no fallback value. They go to the native factory with no range check here, so
            // fromDim 2 and toDim 5 arrive as exactly 2 and 5.
            int fromDimension = getIntAttribute("fromDim");
            int toDimension = getIntAttribute("toDim");
            Feature newObject = new FeatSelectDimension(source, fromDimension, toDimension);
            if (name != null) newObject.setName(name);
            if (createObject) setObject(newObject);
            buildNodes(newObject, createObject);
            return newObject;
        }

        @Override
        public final Class<?> getType()
        {
            return FeatSelectDimension.class;
        }
    }
}
