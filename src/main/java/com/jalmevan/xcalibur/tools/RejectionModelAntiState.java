/*
 * Rejection model whose native object is built either from a serialized stream with an InstMap, or
 * from an InducerTree plus scalar settings. The nested Descriptor has one overload for each way.
 * The stream overload loads the file named by the required href and then builds child nodes. The
 * tree overload takes its settings from XML attributes. Both overloads register the model when
 * hasParse is true.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.inducer.InducerTree;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class RejectionModelAntiState extends RejectionModel {
    protected RejectionModelAntiState(long objHandle) {
        super(objHandle);
    }

    private static native long RejectionModelAntiState_(ObjectInputStream stream, InstMap instmap);

    public RejectionModelAntiState(ObjectInputStream stream, InstMap instmap) {
        super(RejectionModelAntiState_(stream, instmap));
    }

    private static native long RejectionModelAntiState_(InducerTree rejTree, String silence, String ignModels, String skipNodeAttr, float[] rejectionRange, float wScale_cScore, float wScale_posterior);

    public RejectionModelAntiState(InducerTree rejTree, String silence, String ignModels, String skipNodeAttr, float[] rejectionRange, float wScale_cScore, float wScale_posterior) {
        super(RejectionModelAntiState_(rejTree, silence, ignModels, skipNodeAttr, rejectionRange, wScale_cScore, wScale_posterior));
    }

    public static class Descriptor extends com.jalmevan.xcalibur.tools.RejectionModel.Descriptor {
        public Descriptor(String tag, Attributes atts, Node parent, Document doc) {
            super(tag, atts, parent, doc);
        }

        /**
         * try-with-resources closes the stream once the native constructor returns, so everything
         * is read during construction. Only this overload calls buildNodes.
         */
        public Object buildObject(InstMap imap, boolean hasParse) throws Throwable {
            String href = getAttribute("href", true);
            Log.getInfo().writeln("<RejectionModelAntiState href=\"" + href + "\"/>");
            RejectionModelAntiState rmodel;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(href2fileName(href)))) {
                rmodel = new RejectionModelAntiState(in, imap);
            }
            if (hasParse) {
                setObject(rmodel);
            }
            buildNodes(rmodel, hasParse);
            return rmodel;
        }

        public Object buildObject(InducerTree rejTree, boolean hasParse) {
            // The silence attribute is required. ignoreModels and skipAttrib are optional and are
            // passed through as read.
            String silence = getAttribute("silence", true);
            String ignModels = getAttribute("ignoreModels", false);
            String skipNodeAttr = getAttribute("skipAttrib", false);
            // rejectionLevelRange has no default. The array is handed to the native constructor as
            // obtained.
            float[] rejectionRange = getFloatArrayAttribute("rejectionLevelRange");
            // Both scale weights default to 0.0 when their attributes are absent.
            float wScale_cScore = getFloatAttribute("scaleForAvContrast", 0.0f);
            float wScale_posterior = getFloatAttribute("scaleForPhoneEvidence", 0.0f);
            RejectionModelAntiState rmodel = new RejectionModelAntiState(rejTree, silence, ignModels, skipNodeAttr, rejectionRange, wScale_cScore, wScale_posterior);
            if (hasParse) {
                setObject(rmodel);
            }
            return rmodel;
        }

        public Class getType() {
            return RejectionModelAntiState.class;
        }
    }

}
