/*
 * Holds the settings of one client facility: ids, name, time zones, feature flags, its ADT search
 * configurations and its visit header fields. Identity rests only on clientFacilityId. The full
 * constructor stores read-only snapshots of the two lists, and copyUsingConstructor builds a new
 * facility by passing this one's values back through that constructor. A second constructor sets
 * only the id.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.logging.PHITruncater;
import com.talmezo.fluencyflex.util.CopyConstructable;
import com.talmezo.fluencyflex.util.CopyConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientFacility implements Serializable, CopyConstructable<ClientFacility> {
    /**
     * Starts false and is read through getHandoffReportStatus, which boxes it into a Boolean.
     */
    private boolean isHandoffReportEnabled = false;
    /**
     * This and the next two defaults survive only the id-only constructor; the full constructor
     * overwrites them with whatever it is given, null included.
     */
    private String adtTimeZone = "";
    private String fftTimezone = "";
    private Boolean allowCustomCCFaxAndTel = false;
    private Long clientFacilityId;
    private String name;
    private Long adtCompanyId;

    private Boolean createJobsEnabled;

    private Boolean enableDictatedForFlag;

    private List<ADTSearchConfig> searchConfigs;

    private List<ADTData> visitHeaders;

    private ClientFacility() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || ClientFacility.class != obj.getClass()) return false;

        ClientFacility that = (ClientFacility) obj;

        // A null clientFacilityId on this instance throws.
        return clientFacilityId.equals(that.clientFacilityId);
    }

    public Long getAdtCompanyId() {
        return adtCompanyId;
    }

    public String getAdtTimeZone() {
        return adtTimeZone;
    }

    public Boolean getAllowCustomCCFaxAndTel() {
        return allowCustomCCFaxAndTel;
    }

    public Long getClientFacilityId() {
        return clientFacilityId;
    }

    public Boolean getCreateJobsEnabled() {
        return createJobsEnabled;
    }

    public Boolean getEnableDictatedForFlag() {
        return enableDictatedForFlag;
    }

    public Boolean getHandoffReportStatus() {
        return isHandoffReportEnabled;
    }

    public String getName() {
        return name;
    }

    public List<ADTSearchConfig> getSearchConfigs() {
        return searchConfigs;
    }

    public List<ADTData> getVisitHeaders() {
        return this.visitHeaders;
    }

    @Override
    public int hashCode() {
        return clientFacilityId.hashCode();
    }

    @Override
    public String toString() {
        // The name is truncated; the time zones, the other flags and the visit headers are left
        // out of this text.
        return "ClientFacility{" +
                "clientFacilityId=" + clientFacilityId +
                ", name='" + PHITruncater.truncateStringInReleaseMode(name, 2, 2) + '\'' +
                ", adtCompanyId=" + adtCompanyId +
                ", createJobsEnabled=" + createJobsEnabled +
                ", searchConfigs=" + searchConfigs +
                '}';
    }

    @Override
    public ClientFacility copyUsingConstructor() {
        // Search configs go through CopyConstructor.copyListUsingCopyConstructor, while the visit
        // header list goes in as is, so the constructor copies only the list and its ADTData
        // elements stay shared with this facility.
        return new ClientFacility(this.clientFacilityId,
                this.name,
                this.adtCompanyId,
                this.createJobsEnabled,
                CopyConstructor.copyListUsingCopyConstructor(this.searchConfigs),
                this.visitHeaders,
                this.isHandoffReportEnabled,
                this.enableDictatedForFlag,
                this.adtTimeZone, this.fftTimezone, this.allowCustomCCFaxAndTel
        );
    }

    /**
     * Minimal constructor that only sets the facility id.
     */
    public ClientFacility(Long clientFacilityId) {
        // createJobsEnabled, enableDictatedForFlag, name, adtCompanyId and both lists stay null;
        // the other flags keep false and the time zones their declared defaults.
        this.clientFacilityId = clientFacilityId;
    }
    public ClientFacility(Long clientFacilityId, String name,
                          Long adtCompanyId,
                          Boolean createJobsEnabled, List<ADTSearchConfig> searchConfigs, List<ADTData> visitHeaders, boolean isHandoffReportEnabled,Boolean enableDictatedForFlag, String adtTimeZone, String fftTimezone, Boolean allowCustomCCFaxAndTel) {
        this.clientFacilityId = clientFacilityId;
        this.name = name;
        this.adtCompanyId = adtCompanyId;
        this.createJobsEnabled = createJobsEnabled;
        this.isHandoffReportEnabled = isHandoffReportEnabled;
        this.enableDictatedForFlag = enableDictatedForFlag;
        this.adtTimeZone = adtTimeZone;
        this.fftTimezone = fftTimezone;
        this.allowCustomCCFaxAndTel = allowCustomCCFaxAndTel;
        // A null list stays null rather than becoming empty, so getSearchConfigs and
        // getVisitHeaders can return null.
        if (searchConfigs != null) {
            this.searchConfigs = Collections.unmodifiableList(new ArrayList<>(searchConfigs));
        }
        if (visitHeaders != null) {
            this.visitHeaders = Collections.unmodifiableList(new ArrayList<>(visitHeaders));
        }
    }
}
