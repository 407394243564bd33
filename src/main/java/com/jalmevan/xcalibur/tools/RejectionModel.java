/*
 * Java handle for a native rejection model. acceptHypo returns a float rating for a
 * ResultContainer, nextFrame feeds the scores of one frame from a ScoreCache (optionally with the
 * decoder), reset restarts at a given frame, and saveObject writes the model to a stream. Each
 * public constructor gets its handle from a static native factory, either the default one or one
 * that reads a stream with an instance map. Subclasses pass their own handles through the
 * protected constructor.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.decoder.DecoderBase;
import com.jalmevan.xcalibur.decoder.ResultContainer;
import com.jalmevan.xcalibur.hmm.ScoreCache;
import com.jalmevan.xcalibur.inducer.AbstractInstMap;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class RejectionModel extends RefObject {
    public RejectionModel() {
        super(RejectionModel_());
    }

    private static native long RejectionModel_();

    protected RejectionModel(long objHandle) {
        super(objHandle);
    }

    private static native long RejectionModel_(ObjectInputStream stream, AbstractInstMap instmap);

    public RejectionModel(ObjectInputStream stream, AbstractInstMap instmap) {
        super(RejectionModel_(stream, instmap));
    }

    public native float acceptHypo(ResultContainer result);

    public native void nextFrame(ScoreCache scoreCache, int frame);

    public native void nextFrame(ScoreCache scoreCache, int frame, DecoderBase decoder);

    public native void reset(int frame);

    public native void saveObject(ObjectOutputStream out);

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String tag, Attributes atts, Node parent, Document doc) {
            super(tag, atts, parent, doc);
        }

        /**
         * Builds a default native model and registers it only when hasParse is true. It reads no
         * attributes and builds no child nodes.
         */
        public Object buildObject(boolean hasParse) {
            RejectionModel rmodel = new RejectionModel();
            if (hasParse) {
                setObject(rmodel);
            }
            return rmodel;
        }

        public Class getType() {
            return RejectionModel.class;
        }
    }

}
