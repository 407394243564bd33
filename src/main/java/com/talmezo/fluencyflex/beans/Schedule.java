/*
 * A mutable, serializable holder for a schedule's facility, company, user and appointment data
 * plus a start date, identified solely by scheduleId.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Schedule
 */
public class Schedule implements Serializable{
    private String clientFacilityId;
    private String adtCompanyId;
    private String scheduleId;
    private String userId;
    private List<Appointment> mAppointments;

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * Declared after its accessors, this defaults to null and is included in toString but not in
     * equality.
     */
    private Date fromDate;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        else
        {
            Schedule other = (Schedule)obj;
            // Equality and hashCode depend only on scheduleId, and both dereference it, so it must
            // be set before comparing or hashing. Changing it through setScheduleId while the
            // object is in a hash set or is a map key means the collection can no longer find it.
            return scheduleId.equals(other.getScheduleId());
        }
    }

    @Override
    public int hashCode()
    {
        return scheduleId.hashCode();
    }

    public String getClientFacilityId() {
        return clientFacilityId;
    }

    public void setClientFacilityId(String clientFacilityId) {
        this.clientFacilityId = clientFacilityId;
    }

    public String getAdtCompanyId() {
        return adtCompanyId;
    }

    public void setAdtCompanyId(String adtCompanyId) {
        this.adtCompanyId = adtCompanyId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<Appointment> getAppointments() {
        return mAppointments;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getAppointments.
     */
    public void setAppointments(List<Appointment> mAppointments) {
        this.mAppointments = mAppointments;
    }

    @Override
    public String toString() {
        return "Schedule{" +
                "clientFacilityId='" + clientFacilityId + '\'' +
                ", adtCompanyId='" + adtCompanyId + '\'' +
                ", scheduleId='" + scheduleId + '\'' +
                ", userId='" + userId + '\'' +
                ", mAppointments=" + mAppointments +
                ", fromDate=" + fromDate +
                '}';
    }
}
