/*
 * Builds the parameters of a handoff report list request. The date is turned into a year-month-day
 * string once, in the constructor.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HandoffReportListRequest {

    private SimpleDateFormat toServerDateFormatDate = new SimpleDateFormat("yyyy-MM-dd");

    private Long cfId;

    private String dateOfRequest;

    private Long worktypeId;

    public HandoffReportListRequest(Long cfId, Date date, Long worktypeId) {
        this.cfId = cfId;
        // date must not be null. It is formatted in the default time zone, and the time of day is
        // dropped.
        this.dateOfRequest = toServerDateFormatDate.format(date.getTime());
        this.worktypeId = worktypeId;
    }

    public Long getCfId() {
        return cfId;
    }

    public String getDateOfRequest() {
        return dateOfRequest;
    }

    public Long getWorktypeId() {
        return worktypeId;
    }
}
