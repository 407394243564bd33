/*
 * Bundles three lists that one service call returns together: ADT data records, HL7 physicians and
 * carbon-copy physicians.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RetreiveADTDataServiceResponse implements Serializable {

    List<ADTData> adtDataList = new ArrayList<>();
    List<HL7Physician> hl7PhysicianList = new ArrayList<>();
    List<Physician> carbonCopies = new ArrayList<>();

    /**
     * The constructor overwrites the empty-list field initialisers, so a null argument leaves that
     * list null. The getters hand back the stored references without copying them.
     */
    public RetreiveADTDataServiceResponse(List<ADTData> adtDataList, List<HL7Physician> hl7PhysicianList, List<Physician> carbonCopies) {
        this.adtDataList = adtDataList;
        this.hl7PhysicianList = hl7PhysicianList;
        this.carbonCopies = carbonCopies;
    }

    public List<ADTData> getAdtDataList() {
        return adtDataList;
    }

    public List<Physician> getCarbonCopies() {
        return carbonCopies;
    }

    public List<HL7Physician> getHl7PhysicianList() {
        return hl7PhysicianList;
    }

    @Override
    public String toString() {
        return "RetreiveADTDataServiceResponse{" +
                "adtDataList=" + adtDataList +
                ", hl7PhysicianList=" + hl7PhysicianList +
                ", carbonCopies=" + carbonCopies +
                '}';
    }
}
