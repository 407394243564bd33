/*
 * Holds one job as returned by the server, with no setters after construction. The constructor
 * stores every argument as given except the body text. The body text arrives Base64-encoded and is
 * decoded to UTF-8 text once, so getBodyText returns plain text. Lists and beans are kept by
 * reference, so changes made to a list obtained from a getter also change this object.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

import android.util.Base64;

import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.HL7Physician;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.PurchaserDepartment;
import com.talmezo.fluencyflex.beans.PurchaserLocation;

import java.nio.charset.Charset;
import java.util.List;

/**
 * POJO model class to represent the getJob Response
 * Represents data being transferred to client tier
 */

public class GetJobResponse {


    private Integer audioLength;
    private String bodyText;
    private String dictationJobId;
    private Integer jobVersion;
    private String noteText;
    private Boolean stat;
    private List<Physician> cc;
    private List<ADTData> adtDataItem;
    private List<HL7Physician> adtPhysician;
    private AudioFileTransferMetadata audioFileTransferMetadata;
    private PurchaserDepartment department;
    private PurchaserLocation location;

    public GetJobResponse(Integer audioLength, String bodyText, String dictationJobId, Integer jobVersion, String noteText, Boolean stat, List<Physician> cc, List<ADTData> adtDataItem, List<HL7Physician> adtPhysician, AudioFileTransferMetadata audioFileTransferMetadata, PurchaserDepartment purchaserDepartment, PurchaserLocation purchaserLocation) {
        this.audioLength = audioLength;
        // A null body becomes the empty string rather than null. Decoding happens here, so
        // malformed Base64 throws IllegalArgumentException at construction rather than in
        // getBodyText. For example, "SGk=" is stored as "Hi".
        this.bodyText = (bodyText == null) ? "" : new String(Base64.decode(bodyText, Base64.NO_WRAP), Charset.forName("UTF-8"));
        this.dictationJobId = dictationJobId;
        this.jobVersion = jobVersion;
        // Unlike bodyText, noteText is stored exactly as received, without decoding.
        this.noteText = noteText;
        this.stat = stat;
        this.cc = cc;
        this.adtDataItem = adtDataItem;
        this.adtPhysician = adtPhysician;
        this.audioFileTransferMetadata = audioFileTransferMetadata;
        // The parameters named purchaserDepartment and purchaserLocation are stored in the fields
        // department and location.
        this.department = purchaserDepartment;
        this.location = purchaserLocation;
    }

    public List<ADTData> getAdtDataItem() {
        return adtDataItem;
    }

    public List<HL7Physician> getAdtPhysician() {
        return adtPhysician;
    }

    public AudioFileTransferMetadata getAudioFileTransferMetadata() {
        return audioFileTransferMetadata;
    }

    public Integer getAudioLength() {
        return audioLength;
    }

    public String getBodyText() {
        return bodyText;
    }

    public List<Physician> getCc() {
        return cc;
    }

    public PurchaserDepartment getDepartment() {
        return department;
    }

    public String getDictationJobId() {
        return dictationJobId;
    }

    public Integer getJobVersion() {
        return jobVersion;
    }

    public PurchaserLocation getLocation() {
        return location;
    }

    public String getNoteText() {
        return noteText;
    }

    public Boolean getStat() {
        return stat;
    }

}
