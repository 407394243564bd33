package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.base.IWriter;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Java handle to a native language model over a vocabulary.
 */
public abstract class LanguageModel extends RefObject {

    protected LanguageModel(long proxy) {
        super(proxy);
    }

    public native Vocab getVocab();

    /**
     * Writes the model in text form.
     */
    public native void save(IWriter os);

    /**
     * Base of the builders of language models from descriptions given in the configuration file.
     */
    public static abstract class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String name, Attributes attrs, Node node, Document doc) {
            super(name, attrs, node, doc);
        }

        /**
         * Builds the model from its attributes alone. The base knows no model file, so it builds
         * none: like a subclass without href, it registers null and builds the child nodes.
         */
        public Object buildObject(boolean register) throws Throwable {
            Object object = null;
            if (register) setObject(object);
            buildNodes(object, register);
            return object;
        }
    }
}
