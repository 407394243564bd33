/*
 * Rejection model whose native object is built either from a serialized stream with an instance
 * map, or from an InducerTree, a set of models to ignore and a rejection range. The nested
 * Descriptor offers both ways. One overload loads the required href file and then builds child
 * nodes. The other overload reads its settings from XML attributes. Both overloads register the
 * model when hasParse is true.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.inducer.AbstractInstMap;
import com.jalmevan.xcalibur.inducer.InducerTree;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class RejectionModelLikelihoodRatio extends RejectionModel {
    protected RejectionModelLikelihoodRatio(long objHandle) {
        super(objHandle);
    }

    private static native long RejectionModelLikelihoodRatio_(ObjectInputStream stream, AbstractInstMap instmap);

    public RejectionModelLikelihoodRatio(ObjectInputStream stream, AbstractInstMap instmap) {
        super(RejectionModelLikelihoodRatio_(stream, instmap));
    }

    private static native long RejectionModelLikelihoodRatio_(InducerTree rejTree, String ignoreModels, float[] rejectionRange);

    public RejectionModelLikelihoodRatio(InducerTree rejTree, String ignoreModels, float[] rejectionRange) {
        super(RejectionModelLikelihoodRatio_(rejTree, ignoreModels, rejectionRange));
    }

    public static class Descriptor extends com.jalmevan.xcalibur.tools.RejectionModel.Descriptor {
        public Descriptor(String tag, Attributes atts, Node parent, Document doc) {
            super(tag, atts, parent, doc);
        }

        /**
         * The stream is closed once the native constructor returns, even if the constructor
         * throws. Child nodes are built only on this path.
         */
        public Object buildObject(AbstractInstMap imap, boolean hasParse) throws Throwable {
            String href = getAttribute("href", true);
            Log.getInfo().writeln("<RejectionModelLikelihoodRatio href=\"" + href + "\"/>");
            RejectionModelLikelihoodRatio rmodel;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(href2fileName(href)))) {
                rmodel = new RejectionModelLikelihoodRatio(in, imap);
            }
            if (hasParse) {
                setObject(rmodel);
            }
            buildNodes(rmodel, hasParse);
            return rmodel;
        }

        /**
         * ignoreModels is optional. rejectionLevelRange has no default, and the array is passed as
         * obtained.
         */
        public Object buildObject(InducerTree rejTree, boolean hasParse) {
            String ignoreModels = getAttribute("ignoreModels", false);
            float[] rejectionRange = getFloatArrayAttribute("rejectionLevelRange");
            RejectionModelLikelihoodRatio rmodel = new RejectionModelLikelihoodRatio(rejTree, ignoreModels, rejectionRange);
            if (hasParse) {
                setObject(rmodel);
            }
            return rmodel;
        }

        public Class getType() {
            return RejectionModelLikelihoodRatio.class;
        }
    }

}
