/*
 * Rejection model whose native object is built either from a serialized stream with an instance
 * map, or from an acoustic Modeler with settings for watched models, a power scale, power
 * confidences and a rejection range. The nested Descriptor offers both ways. The stream overload
 * loads the required href file and builds child nodes. The Modeler overload maps XML attributes to
 * constructor arguments. Both overloads register the model when hasParse is true.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.inducer.AbstractInstMap;
import com.jalmevan.xcalibur.modeler.Modeler;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class RejectionModelMainAcoustic extends RejectionModel {
    protected RejectionModelMainAcoustic(long objHandle) {
        super(objHandle);
    }

    private static native long RejectionModelMainAcoustic_(ObjectInputStream stream, AbstractInstMap instmap);

    public RejectionModelMainAcoustic(ObjectInputStream stream, AbstractInstMap instmap) {
        super(RejectionModelMainAcoustic_(stream, instmap));
    }

    private static native long RejectionModelMainAcoustic_(Modeler amodel, String modelsToWatch, float scaleForPower, float[] powerConf, float[] rejectionRange);

    public RejectionModelMainAcoustic(Modeler amodel, String modelsToWatch, float scaleForPower, float[] powerConf, float[] rejectionRange) {
        super(RejectionModelMainAcoustic_(amodel, modelsToWatch, scaleForPower, powerConf, rejectionRange));
    }

    public static class Descriptor extends com.jalmevan.xcalibur.tools.RejectionModel.Descriptor {
        public Descriptor(String tag, Attributes atts, Node parent, Document doc) {
            super(tag, atts, parent, doc);
        }

        /**
         * try-with-resources closes the stream after native construction. Only this overload calls
         * buildNodes.
         */
        public Object buildObject(AbstractInstMap imap, boolean hasParse) throws Throwable {
            String href = getAttribute("href", true);
            Log.getInfo().writeln("<RejectionModelMainAcoustic href=\"" + href + "\"/>");
            RejectionModelMainAcoustic rmodel;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(href2fileName(href)))) {
                rmodel = new RejectionModelMainAcoustic(in, imap);
            }
            if (hasParse) {
                setObject(rmodel);
            }
            buildNodes(rmodel, hasParse);
            return rmodel;
        }

        /**
         * The XML names differ from the argument names: mostFrequentModels becomes modelsToWatch
         * and powerThreshold becomes scaleForPower.
         */
        public Object buildObject(Modeler amodel, boolean hasParse) {
            String modelsToWatch = getAttribute("mostFrequentModels", false);
            // scaleForPower defaults to 0.0.
            float scaleForPower = getFloatAttribute("powerThreshold", 0.0f);
            // Both arrays are read without defaults and passed to the native constructor as
            // obtained.
            float[] powerConf = getFloatArrayAttribute("confidences");
            float[] rejectionRange = getFloatArrayAttribute("rejectionLevelRange");
            RejectionModelMainAcoustic rmodel = new RejectionModelMainAcoustic(amodel, modelsToWatch, scaleForPower, powerConf, rejectionRange);
            if (hasParse) {
                setObject(rmodel);
            }
            return rmodel;
        }

        public Class getType() {
            return RejectionModelMainAcoustic.class;
        }
    }

}
