/*
 * Declares read access to deficiency reports: a per-worktype summary plus job and visit detail
 * lists, each call taking a fromServer flag and a start date.
 */
package com.talmezo.fluencyflex.data_access;

import com.talmezo.fluencyflex.beans.DeficientJobs;
import com.talmezo.fluencyflex.beans.DeficientVisits;
import com.talmezo.fluencyflex.beans.WorktypeDeficiency;

import java.util.List;

public interface DeficiencyReportManager {
    List<WorktypeDeficiency> getDeficiencySummary(boolean fromServer, Long startDate);
    List<DeficientJobs> getDeficientJobs(boolean fromServer, Long worktypeId, Long startDate);
    List<DeficientVisits> getDeficientVisits(boolean fromServer, Long worktypeId, Long startDate);
}
