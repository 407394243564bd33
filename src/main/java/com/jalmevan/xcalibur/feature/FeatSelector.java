/*
 * Combines an array of source features into a single native object, keeping no Java reference to
 * the array. The Descriptor has a two-source form that packs both into an array and delegates, so
 * naming, registration and child-node building happen in one method.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatSelector extends Feature {

    protected FeatSelector(long nativeObject) {
        super(nativeObject);
    }

    public FeatSelector(Feature[] srcFeatures) {
        super(FeatSelector_(srcFeatures));
    }

    private static native long FeatSelector_(Feature[] srcFeatures);

    public native float getFramesPerSecond();

    public static class Descriptor extends Feature.Descriptor {
        public Descriptor(String name, Attributes attributes, Node parentNode, Document doc) {
            super(name, attributes, parentNode, doc);
        }
        @Override
        public final Class getType() {
            return FeatSelector.class;
        }

        /**
         * For example, buildObject(a, b, true) becomes buildObject(new Feature[] { a, b }, true).
         */
        public Object buildObject(Feature feaSrc1, Feature feaSrc2, boolean createObject) throws Throwable {
            return buildObject(new Feature[] { feaSrc1, feaSrc2 }, createObject);
        }

        /**
         * The array is handed to the native factory as given; its length and contents are not
         * checked here.
         */
        public Object buildObject(Feature[] srcFeatures, boolean createObject) throws Throwable {
            String name = getAttribute("name", false);
            FeatSelector newObject = new FeatSelector(srcFeatures);
            if (name != null)
                newObject.setName(name);
            if (createObject)
                setObject(newObject);
            buildNodes(newObject, createObject);
            return newObject;
        }
    }
}
