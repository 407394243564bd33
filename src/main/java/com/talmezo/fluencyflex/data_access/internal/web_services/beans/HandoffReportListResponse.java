/*
 * Holds one entry of a handoff report list. Only the date is transformed, and it is formatted
 * again on each read.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * POJO model class to represent hand off responses
 */

public class HandoffReportListResponse {

    private Long worktypeId;
    private Long cfId;
    private Date date;
    private int version;
    private String worktypeName;

    public HandoffReportListResponse(Long cfId, Long worktypeId, Date date, int version, String worktypeName) {
        this.worktypeId = worktypeId;
        this.cfId = cfId;
        this.date = date;
        this.version = version;
        this.worktypeName = worktypeName;
    }

    public Long getCfId() {
        return cfId;
    }

    public String getDate() {
        // A new formatter is built on every call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared. The output is year-month-day in the default time zone without
        // the time. A null date throws NullPointerException.
        SimpleDateFormat toServerDateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        return toServerDateFormatDate.format(date);
    }

    public int getVersion() {
        return version;
    }

    public Long getWorktypeId() {
        return worktypeId;
    }

    public String getWorktypeName() {
        return worktypeName;
    }
}
