/*
 * Combines two rejection models into one native model, with weightRm1 as the weight of the first
 * model. The combining operation is set by name right after construction.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class RejectionModelCombo extends RejectionModel {
    protected RejectionModelCombo(long objHandle) {
        super(objHandle);
    }

    private static native long RejectionModelCombo_(RejectionModel rm1, RejectionModel rm2, float weightRm1);

    public RejectionModelCombo(RejectionModel rm1, RejectionModel rm2, float weightRm1) {
        super(RejectionModelCombo_(rm1, rm2, weightRm1));
    }

    public native void setOperation(String operation);

    public static class Descriptor extends com.jalmevan.xcalibur.tools.RejectionModel.Descriptor {
        public Descriptor(String tag, Attributes atts, Node parent, Document doc) {
            super(tag, atts, parent, doc);
        }

        public Object buildObject(RejectionModel rm1, RejectionModel rm2, boolean hasParse) {
            // weight1 defaults to 0.5 and operation to LIN, so every model built here has an
            // operation set before it is registered or returned.
            float weight = getFloatAttribute("weight1", 0.5f);
            RejectionModelCombo rmodel = new RejectionModelCombo(rm1, rm2, weight);
            rmodel.setOperation(getAttribute("operation", "LIN"));
            if (hasParse) {
                setObject(rmodel);
            }
            return rmodel;
        }

        public Class getType() {
            return RejectionModelCombo.class;
        }
    }

}
