/*
 * Creates a native feature of dimN dimensions from one of two inputs: a FeatIvector object or a
 * property name string. The Descriptor has a matching buildObject for each input; the caller picks
 * one by whether it passes an ivector. Both forms take createObject as their first parameter,
 * unlike the other Descriptors here.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatSpeaker extends Feature {
    /**
     * No source feature is passed to either constructor; the FeatIvector or property name is the
     * only input besides dimN.
     */
    public FeatSpeaker(int dimN, FeatIvector ivector) {
        super(FeatSpeaker_(dimN, ivector));
    }

    public FeatSpeaker(int dimN, String propName) {
        super(FeatSpeaker_(dimN, propName));
    }

    protected FeatSpeaker(long nativeObject) {
        super(nativeObject);
    }

    private static native long FeatSpeaker_(int dimN, FeatIvector ivector);

    private static native long FeatSpeaker_(int dimN, String propName);

    public static class Descriptor extends Feature.Descriptor {

        public Descriptor(String name, Attributes attributes, Node parentNode, Document doc) {
            super(name, attributes, parentNode, doc);
        }

        public Object buildObject(boolean createObject, FeatIvector ivector) throws Throwable {
            String name = getAttribute("name", false);
            // dimN falls back to 0 when the attribute is absent; the same default applies in the
            // other overload.
            int dimN = getIntAttribute("dimN", 0);
            FeatSpeaker newObject = new FeatSpeaker(dimN, ivector);
            if (name != null)
                newObject.setName(name);
            if (createObject)
                setObject(newObject);
            buildNodes(newObject, createObject);
            return newObject;
        }

        public Object buildObject(boolean createObject) throws Throwable {
            // Unlike name, propName is passed to the native factory without a null check.
            String propName = getAttribute("propName", false);
            String name = getAttribute("name", false);
            int dimN = getIntAttribute("dimN", 0);
            FeatSpeaker newObject = new FeatSpeaker(dimN, propName);
            if (name != null)
                newObject.setName(name);
            if (createObject)
                setObject(newObject);
            buildNodes(newObject, createObject);
            return newObject;
        }

        @Override
        public final Class getType() {
            return FeatSpeaker.class;
        }

    }
}
